/*
 * Computes where the camera preview rectangle sits on screen. It works from static layout state
 * (height-to-width ratio, layout mode, rotation and a preview-width threshold) plus the screen
 * size and top inset read from DisplayUtils. Ratios multiply the screen width, so a ratio of
 * 1.3333334 on a 1080-wide screen gives a 1440-high preview. getPreviewRect assembles four edges,
 * and each edge getter tells its computeXxx method whether rotation is a multiple of 180, which
 * matters only in mode 2. The screen fields are filled by initScreenInfo inside computeTopOffset,
 * and the top offset is cached until setRatio clears it.
 */
package com.elnenor.camera;

import android.graphics.Rect;

import app.dialog.ViewUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.framework.MyApplication;
import com.elnenor.utils.DimensionScaler;

/**
 * 相机预览裁切区域的纯几何计算工具。
 *
 * <p>这里不处理 UI 控件，只负责根据以下输入算出预览矩形和遮罩边界：
 * <ul>
 *     <li>屏幕尺寸 + 顶部补偿；</li>
 *     <li>目标宽高比；</li>
 *     <li>布局模式；</li>
 *     <li>旋转角度。</li>
 * </ul>
 * </p>
 */
public class CameraLayoutUtils {

    /** 当前布局宽高比。 */
    private static float ratio = 1.3333334f;

    /** 当前布局模式。 */
    private static int mode = 1;

    /** 旋转角度。 */
    private static int rotation = 0;

    /** computeTopOffset 中剩余空间的判断阈值。 */
    private static int previewWidth;

    /** 顶部偏移缓存，0 表示需要重新计算。 */
    private static int cachedTopOffset = 0;

    /**
     * The threshold is read only inside computeTopOffset, whose result is cached. Changing it does
     * not clear the cache, so set it before the first getTopOffset call or before a setRatio.
     */
    public static void setPreviewWidth(int previewWidth) {
        CameraLayoutUtils.previewWidth = previewWidth;
    }

    /**
     * Mode 2 makes the top offset the larger of padding and centering and enables the rotated edge
     * cases. Any other value uses padding alone.
     */
    public static void setMode(int mode) {
        CameraLayoutUtils.mode = mode;
    }

    public static void setRatio(float ratio) {
        // 比例变化后顶部偏移需要重新计算。
        CameraLayoutUtils.ratio = ratio;
        cachedTopOffset = 0;
    }

    public static int getTopOffset() {
        // A computed offset of 0 looks the same as an empty cache, so on such screens it is
        // recomputed on every call.
        if (cachedTopOffset != 0) return cachedTopOffset;
        cachedTopOffset = computeTopOffset();
        return cachedTopOffset;
    }

    private static int computeTopOffset() {
        DisplayUtils.initScreenInfo(MyApplication.getApp());
        final int target = DimensionScaler.fitHeight1920Ratio(132);
        float deviceRatio = DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth;
        // Screens whose height-to-width ratio does not exceed 1.7777778 go straight to the scaled
        // target.
        if (deviceRatio > 1.7777778f) {
            int pad;
            if (DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth > 1.9166666f) {
                pad = ViewUtils.scaleToScreenWidth(110);
            } else {
                pad = target;
            }

            // On a 1080x2400 screen this centering offset is (2400 - 1920) / 2 = 240, and it
            // replaces the pad when it is at least as large.
            int leftInset = getLeftInset(1.7777778f, 1.7777778f);
            if (leftInset >= pad) {
                pad = leftInset;
            }
            int topPad = DisplayUtils.hasTopInset ? DisplayUtils.topInset + pad : pad;
            // This is the space left after the top padding and a full-width preview 16/9 times as
            // high as the screen is wide. With no top inset and pad 240 on 1080x2400, it is 2400 -
            // 240 - 1920 = 240.
            int available = DisplayUtils.screenHeight - topPad - (int) ((1f * DisplayUtils.screenWidth) * 16.0f / 9.0f);
            // A small positive remainder below the preview-width threshold falls back to the
            // target, and anything else keeps the pad. In the example above, a threshold over 240
            // returns the target.
            if (available > 0 && available < getPreviewWidth()) {
                return target;
            }
            return pad;
        }
        return target;
    }

    /**
     * Returns the space below the preview: screen height minus its top edge and its height. On
     * 1080x1920 in mode 1, with no top inset and a stored ratio of 1.3333334, ratio 1.3333334 has
     * top 0 and height 1440, which leaves 480.
     */
    private static int calcBottomMargin(float ratio) {
        if (ratio == 0 || ratio > 1.7777778f) {
            return 0;
        }
        int top = computeVerticalOffset(ratio);

        return Math.round(DisplayUtils.screenHeight - top - DisplayUtils.screenWidth * ratio);

    }

    // --- 边界公共接口 --------------------------------------------------
    // 以下 getter 按当前 rotation 转到对应的 computeXxx。

    /**
     * 预览矩形的底部 y 坐标。
     */
    public static int getBottomBound(float ratio) {
        return computeBottomBound(ratio, isRotated());
    }

    /**
     * In rotated mode 2, ratios 0.5625 and 0.42553192 use the top offset plus a height from the
     * stored ratio, not the argument, and 1.3333334 uses its reciprocal 0.75. Other cases give
     * screen height minus the bottom margin, for example 1920 - 480 = 1440.
     */
    public static int computeBottomBound(float ratio, boolean rotated) {
        if (isModeTwo() && rotated) {
            if (ratio == 0.5625f) {
                return computeTopOffsetFor(ratio) + computeScaledHeight();
            } else if (ratio == 0.42553192f) {
                return computeTopOffsetFor(ratio) + computeScaledHeight();
            } else if (ratio == 1.3333334f) {
                // 旋转后按倒数比例计算。
                return DisplayUtils.screenHeight - calcBottomMargin(1.0f / ratio);
            }
            if (ratio == 1.7777778f) {
                return DisplayUtils.screenHeight - calcBottomMargin(ratio);
            }
        }
        return DisplayUtils.screenHeight - calcBottomMargin(ratio);
    }

    private static int computeScaledHeight() {
        float r = ratio;
        return Math.round(DisplayUtils.screenWidth * r);
    }

    /**
     * 按指定比例算出的高度。
     */
    private static int computeScaledHeightFor(float targetW) {
        return Math.round(DisplayUtils.screenWidth * targetW);
    }

    /**
     * This is true for 90 and 270 degrees, including negative ones, and false for 0 and 180.
     */
    private static boolean isRotated() {
        return rotation % 180 != 0;
    }

    private static boolean isModeTwo() {
        return mode == 2;
    }

    /**
     * Returns the screen width, which the left and right edge methods use as the horizontal
     * extent.
     */
    private static int getScreenHeight() {
        return DisplayUtils.screenWidth;
    }

    /**
     * 垂直居中偏移：仅当屏幕高宽比超过 1.9166666 时才计算，其余情况返回 0。
     */
    public static int getVerticalPadding(float targetW) {
        if (targetW > 1.7777778f) return 0;
        float deviceRatio = DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth;
        if (deviceRatio <= 1.9166666f) return 0;
        // The centered height comes from the stored layout ratio. The argument only decides
        // whether any offset applies.
        int scaledH = computeScaledHeight();
        return (DisplayUtils.screenHeight - scaledH) / 2;
    }

    /**
     * 按指定比例计算的垂直居中偏移。
     */
    public static int getLeftInset(float targetW, float targetH) {
        // Only targetW decides whether there is an offset, and the centered height comes from
        // targetH. For example, targetH 1.7777778 on a 1080x2400 screen gives (2400 - 1920) / 2 =
        // 240.
        if (targetW > 1.7777778f) return 0;
        int scaledH;
        float deviceRatio = DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth;
        if (deviceRatio > 1.9166666f) {
            scaledH = computeScaledHeightFor(targetH);
        } else {
            return 0;
        }
        return (DisplayUtils.screenHeight - scaledH) / 2;
    }

    /**
     * 预览矩形的左边界 x 坐标。
     */
    public static int getLeftEdge(float ratio) {
        return computeLeftEdge(ratio, isRotated());
    }

    /**
     * Only rotated mode 2 with ratio 0.42553192 moves the left edge. There the preview width is
     * that ratio times the stored-ratio height, centered horizontally, and every other case starts
     * at x = 0.
     */
    public static int computeLeftEdge(float ratio, boolean rotated) {
        int baseX = 0;
        if (isModeTwo() && rotated) {
            if (ratio == 0.5625f) {
                baseX = 0;
            } else if (ratio == 0.42553192f) {
                int scaledWidth = (int) (ratio * computeScaledHeight());
                baseX = (getScreenHeight() - scaledWidth) / 2;
            } else if (ratio > 1.3333334f) {
                baseX = 0;
            } else if (ratio == 1.3333334f) {
                baseX = 0;
            }
        }
        return baseX;
    }

    /**
     * 一次性取预览矩形。
     */
    public static Rect getPreviewRect(float ratio) {
        int left = getLeftEdge(ratio);
        int top = getTopEdge(ratio);
        int right = getRightEdge(ratio);
        int bottom = getBottomBound(ratio);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Adds a top shift by comparing the stored layout ratio with the requested one. With a stored
     * ratio of 1.7777778 or 1.3333334 and a request of 1.0 on a 1080-wide screen, either branch
     * gives round(1080 * 0.3333334 / 2) = 180.
     */
    private static int computeTopInset(float ratio) {
        if (CameraLayoutUtils.ratio > 1.9166666f) {
            if (ratio < 1.9166666f) {
                float aspect = (float) DisplayUtils.scaleSize(420) / DisplayUtils.scaleSize(720);
                return Math.round((getLayoutRatio() - aspect - ratio) * DisplayUtils.screenWidth / 2.0f);
            }
        } else if (getLayoutRatio() == 1.7777778f) {
            if (ratio < 1.7777778f) {
                return Math.round(DisplayUtils.screenWidth * (1.3333334f - ratio) / 2.0f);
            }
        } else if (ratio < 1.3333334f) {
            return Math.round(DisplayUtils.screenWidth * (getLayoutRatio() - ratio) / 2.0f);
        }
        return 0;
    }

    private static float getLayoutRatio() {
        return ratio;
    }

    /**
     * 预览矩形的右边界 x 坐标。
     */
    public static int getRightEdge(float ratio) {
        return computeRightEdge(ratio, isRotated());
    }

    /**
     * Matches computeLeftEdge: the right edge is the screen width, except in rotated mode 2 at
     * 0.42553192, where it is the centered left edge plus the same scaled width.
     */
    public static int computeRightEdge(float ratio, boolean rotated) {
        int rightX = getScreenHeight();
        if (isModeTwo() && rotated) {
            if (ratio == 0.5625f) {
                rightX = getScreenHeight();
            } else if (ratio == 0.42553192f) {
                int scaledWidth = (int) (ratio * computeScaledHeight());
                rightX = (getScreenHeight() - scaledWidth) / 2 + scaledWidth;
            } else if (ratio == 1.3333334f) {
                rightX = getScreenHeight();
            } else {
                rightX = getScreenHeight();
            }
        }
        return rightX;
    }

    /**
     * 顶部留白高度（含顶部补偿）。
     */
    public static int computeTopPadding(float ratioW) {
        int pad = 0;
        // Ratios above 1.7777778 get no top padding at all, not even the system top inset.
        if (ratioW <= 1.7777778f) {
            if (DisplayUtils.screenHeight * 1f / DisplayUtils.screenWidth > 1.9166666f) {
                pad = getTopOffset();
            }
            if (DisplayUtils.hasTopInset) pad += DisplayUtils.topInset;
        }
        return pad;
    }

    public static int getPreviewWidth() {
        return previewWidth;
    }

    /**
     * Ratio 0 or ratios above 1.7777778 put the top edge at 0. Others add the ratio-comparison
     * shift to the mode-dependent top offset.
     */
    private static int computeVerticalOffset(float ratio) {
        if (ratio == 0 || ratio > 1.7777778f) {
            return 0;
        }
        int padding = computeTopOffsetFor(ratio);
        return padding + computeTopInset(ratio);
    }

    /**
     * 预览矩形的顶部 y 坐标。
     */
    public static int getTopEdge(float ratio) {
        return computeTopEdge(ratio, isRotated());
    }

    public static int computeTopEdge(float ratio, boolean rotated) {
        if (isModeTwo() && rotated) {
            if (ratio == 0.5625f) {
                return computeTopOffsetFor(ratio);
            } else if (ratio == 0.42553192f) {
                return computeTopOffsetFor(ratio);
            } else if (ratio == 1.3333334f) {
                // 旋转后按倒数比例计算。
                return computeVerticalOffset(1.0f / ratio);
            }
            if (ratio == 1.7777778f) {
                return computeVerticalOffset(ratio);
            }
        }
        return computeVerticalOffset(ratio);
    }

    public static int computeTopOffsetFor(float ratio) {
        // In mode 2 the larger of padding and vertical centering is used. A tie returns the
        // centering value, which is the same number.
        if (isModeTwo()) {
            int padding = computeTopPadding(ratio);
            int verticalPadding = getVerticalPadding(ratio);
            if (verticalPadding < padding) return padding;
        } else {
            return computeTopPadding(ratio);
        }
        return getVerticalPadding(ratio);
    }

    public static void setRotation(int rotation) {
        CameraLayoutUtils.rotation = rotation;
    }

    /**
     * 将接近 0.5625 的比例归一为 0.5625，消除微小误差。
     */
    public static float normalizeRatio(float rawRatio) {
        // Snaps measured ratios to 0.5625 so that the exact float comparisons in the edge methods
        // still match.
        if (rawRatio != 0 && rawRatio > 0.5615f && rawRatio < 0.5635f) {
            return 0.5625f;
        }
        return rawRatio;
    }
}
