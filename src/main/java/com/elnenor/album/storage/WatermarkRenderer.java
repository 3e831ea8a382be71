/*
 * Draws watermarks straight into a photo bitmap. applyWatermark picks a layout from the item's
 * WatermarkType and resource, decodes the pieces it needs and passes them to one draw method. That
 * method paints onto the same bitmap through a Canvas and returns it, so the photo must be
 * mutable. Every size and offset comes from the photo's short edge scaled against a 2048-pixel
 * base side through the Constant values. Each image is placed by its bottom-centre point, measured
 * up from the photo's bottom edge; scaleToFit and getWatermarkWidth apply the same sizing to a
 * bounding rectangle.
 */
package com.elnenor.album.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.R;
import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkItem;

/**
 * 水印渲染器，提供各种水印类型的绘制功能。
 * 支持普通水印、位置水印、社交字段水印和卡通水印。
 */
public class WatermarkRenderer
{
    /**
     * 为给定的照片应用当前水印。
     *
     * @param context 应用程序上下文
     * @param bitmap 要应用水印的位图
     * @param currentWatermarkItem 当前水印配置
     * @return 带水印的位图；参数为空时返回原始位图，水印绘制失败时可能返回 null
     */
    @WorkerThread
    public static Bitmap applyWatermark(@NonNull Context context, @Nullable Bitmap bitmap, @Nullable WatermarkItem currentWatermarkItem)
    {
        // With nothing to draw, the input is returned as it came in, which may be null.
        if(bitmap == null || currentWatermarkItem == null)
        {
            return bitmap;
        }

        final WatermarkType type = currentWatermarkItem.type;
        // The normal, location and social layouts need showRes to be an Integer drawable id; any
        // other value gives 0, and those branches then return the photo unchanged.
        final int drawId = currentWatermarkItem.showRes instanceof Integer ? (int) currentWatermarkItem.showRes : 0;

        if(type == WatermarkType.normal)
        {
            if(drawId != 0)
            {
                // If decoding yields null, drawWatermark returns null instead of the photo.
                final Bitmap watermarkShadowBm = Utils.DecodeImage(context, drawId, 0, (float) -1.0, -1, -1);
                bitmap = drawWatermark(bitmap, watermarkShadowBm, false);
            }
        }
        else if(type == WatermarkType.location)
        {
            if(drawId != 0)
            {
                // 1. 水印图（drawId 对应的图片）
                final Bitmap watermarkShadow = Utils.DecodeImage(context, drawId, 0, (float) -1.0, -1, -1);
                // 2. 位置图标
                final int locationIconRes = R.drawable.ic_watermark_big_location_flag;

                // A null icon makes drawLocationWatermark return null, unless the location text is
                // empty and it falls back to the plain watermark.
                final Bitmap locationIcon = BitmapFactory.decodeResource(context.getResources(), locationIconRes);

                // 3. 位置文字
                final String locationInfo = SettingStorage.getPictureWatermarkLocationInfo();

                bitmap = drawLocationWatermark(bitmap, watermarkShadow, locationIcon, locationInfo);
            }
        }
        else if(type == WatermarkType.social)
        {
            if(drawId != 0)
            {
                // 1. 水印图（drawId 对应的图片）
                final Bitmap watermarkShadow = Utils.DecodeImage(context, drawId, 0, (float) -1.0, -1, -1);
                // 2. 社交字段文字
                final String sysfield = SettingStorage.getDatingFieldName();
                String showfield = sysfield;
                // A null field name stays null, so drawSocialWatermark falls back to the plain
                // watermark; a non-null name is formatted into the tag string resource.
                if(sysfield != null)
                {
                    showfield = context.getResources().getString(R.string.watermark_social_field_tag_liked, sysfield);
                }

                bitmap = drawSocialWatermark(bitmap, watermarkShadow, showfield);
            }
        }
        else if(type == WatermarkType.cartoon)
        {
            Bitmap stickerBitmap = null;
            if(currentWatermarkItem.showRes instanceof String && !TextUtils.isEmpty((String) currentWatermarkItem.showRes))
            {
                // The sticker path is loaded at a requested 256 by 256. On success the Bitmap
                // replaces the path on the caller's item, so later calls with the same item take
                // the Bitmap branch and do not reload.
                stickerBitmap = SettingStorage.loadBitmap(context, (String) currentWatermarkItem.showRes, new Size(256, 256));
                if(stickerBitmap != null)
                {
                    currentWatermarkItem.showRes = stickerBitmap;
                }
            }
            else if(currentWatermarkItem.showRes instanceof Bitmap)
            {
                stickerBitmap = (Bitmap) currentWatermarkItem.showRes;
            }

            // A failed load or a recycled sticker leaves the photo without a watermark; after a
            // failed load showRes still holds the path for the next attempt.
            if(stickerBitmap != null && !stickerBitmap.isRecycled())
            {
                bitmap = drawCartoonWatermark(bitmap, stickerBitmap);
            }
        }
        // Null when a draw method rejected its inputs; otherwise the same object that was passed
        // in, now drawn on.
        return bitmap;
    }

    /**
     * 在照片上绘制普通水印（左对齐）。
     *
     * @param photoBm 照片位图
     * @param watermarkBm 水印图片位图
     * @param hasInfoInWatermark 水印是否包含附加信息
     * @return 绘制了水印的照片位图
     */
    public static Bitmap drawWatermark(Bitmap photoBm, Bitmap watermarkBm, boolean hasInfoInWatermark)
    {
        // Left alignment with no extra info puts the watermark's bottom exactly one padding above
        // the photo's bottom edge.
        return drawWatermarkAligned(photoBm, watermarkBm, hasInfoInWatermark, true);
    }

    /**
     * 在照片上绘制普通水印，可指定左对齐或右对齐。
     *
     * @param photoBm 照片位图
     * @param watermarkBm 水印图片位图
     * @param hasInfoInWatermark 水印是否包含附加信息
     * @param leftAligned 是否左对齐
     * @return 绘制了水印的照片位图
     */
    public static Bitmap drawWatermarkAligned(Bitmap photoBm, Bitmap watermarkBm, boolean hasInfoInWatermark, boolean leftAligned)
    {
        // Invalid input yields null, not the original photo, unlike drawCartoonWatermark.
        if(photoBm == null || photoBm.getWidth() <= 0 || photoBm.getHeight() <= 0 || watermarkBm == null)
        {
            return null;
        }

        // 计算尺寸
        final float shortSide = getShortEdge(photoBm);
        final float watermarkSize = getWatermarkSize(shortSide);
        final float padding = getPadding(shortSide);
        // With hasInfoInWatermark, the watermark is lifted by one spacing plus 26/2048 of the
        // short edge on top of the padding, leaving room beneath it.
        final float verticalOffset = getVerticalOffset(shortSide, hasInfoInWatermark);

        // 水印底部中心点
        final float leftx = leftAligned ? (padding + watermarkSize / 2) : (photoBm.getWidth() - padding - watermarkSize / 2);
        // Example for a 4000x3000 photo with a short edge of 3000: watermarkSize = 470*3000/2048 ≈
        // 688.5 and padding ≈ 98.1. The left-aligned bottom centre is then x ≈ 98.1 + 344.2 =
        // 442.4 and y ≈ 3000 - 98.1 = 2901.9.
        final float topy = photoBm.getHeight() - verticalOffset;
        final float canvasX = leftx;
        final float canvasY = topy;
        // 缩放
        float scaleX = watermarkSize / watermarkBm.getWidth();
        float scaleY = watermarkSize / watermarkBm.getHeight();
        // The smaller factor fits the artwork inside a watermarkSize square and keeps its aspect
        // ratio. For example, a 940x470 image at size 688.5 gets min(0.73, 1.46) = 0.73.
        float scale = scaleX > scaleY ? scaleY : scaleX;
        // 绘制渲染
        final float centerX = canvasX;
        final float centerY = canvasY;
        float dx = canvasX - watermarkBm.getWidth() / 2.0F;
        float dy = canvasY - watermarkBm.getHeight();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);//是否抗锯齿
        paint.setFilterBitmap(true);//是否对位图进行过滤处理
        Matrix matrix = new Matrix();
        // The translation puts the unscaled artwork's bottom centre on (canvasX, canvasY). Scaling
        // after it, about that same point, keeps the bottom centre fixed, so translating must come
        // before scaling.
        matrix.postTranslate(dx, dy);
        matrix.postScale(scale, scale, centerX, centerY);
        // The watermark is drawn into photoBm itself, so the caller's bitmap is changed and
        // returned, not a copy.
        final Canvas canvas = new Canvas(photoBm);
        canvas.drawBitmap(watermarkBm, matrix, paint);
        return photoBm;
    }

    /**
     * 在照片上绘制卡通水印（左对齐）。
     *
     * @param photoBm 照片位图
     * @param watermarkBm 卡通水印位图
     * @return 绘制了卡通水印的照片位图
     */
    public static Bitmap drawCartoonWatermark(Bitmap photoBm, Bitmap watermarkBm)
    {
        // Unlike the other draw methods, bad input here returns the photo unchanged instead of
        // null.
        if(photoBm == null || photoBm.getWidth() <= 0 || photoBm.getHeight() <= 0 || watermarkBm == null)
        {
            return photoBm;
        }

        final float shortSide = getShortEdge(photoBm);
        // The sticker box is 256/2048, one eighth of the short edge, and a top offset of 0 puts
        // its bottom on the photo's bottom edge. At a 3000 short edge the box is 375, the left
        // margin ≈ 130.4 and the bottom centre x ≈ 317.9.
        final float imageSize = getImageSize(shortSide);
        final float leftMargin = getLeftMargin(shortSide);
        final float topOffset = getTopOffset(shortSide);

        // 计算水印位置 - 左对齐
        final float leftx = leftMargin + imageSize / 2;
        final float topy = photoBm.getHeight() - topOffset;
        final float canvasX = leftx;
        final float canvasY = topy;

        // 缩放
        final float scaleX = imageSize / watermarkBm.getWidth();
        final float scaleY = imageSize / watermarkBm.getHeight();
        final float scale = scaleX > scaleY ? scaleY : scaleX;

        // 绘制渲染
        final float centerX = canvasX;
        final float centerY = canvasY;
        final float dx = canvasX - watermarkBm.getWidth() / 2.0F;
        final float dy = canvasY - watermarkBm.getHeight();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);//是否抗锯齿
        paint.setFilterBitmap(true);//是否对位图进行过滤处理
        final Matrix matrix = new Matrix();
        matrix.postTranslate(dx, dy);
        matrix.postScale(scale, scale, centerX, centerY);
        final Canvas canvas = new Canvas(photoBm);
        canvas.drawBitmap(watermarkBm, matrix, paint);
        return photoBm;
    }

    /**
     * 在照片上绘制位置水印：水印图 + 位置图标 + 位置信息。
     *
     * @param photoBm 照片位图
     * @param watermarkBm 水印图片位图
     * @param locationIcon 位置图标位图
     * @param locationInfo 位置信息文字
     * @return 绘制了位置水印的照片位图
     */
    @Nullable
    public static Bitmap drawLocationWatermark(Bitmap photoBm, Bitmap watermarkBm, Bitmap locationIcon, String locationInfo)
    {
        // 如果没有位置信息，直接画普通水印
        if(TextUtils.isEmpty(locationInfo))
        {
            // Empty or null location text falls back to the plain left-aligned watermark before
            // any other check, so no icon is needed in that case.
            return drawWatermark(photoBm, watermarkBm, false);
        }

        if(photoBm == null || photoBm.getWidth() <= 0 || photoBm.getHeight() <= 0 || watermarkBm == null || locationIcon == null)
        {
            return null;
        }

        // 画水印
        final float shortSide = getShortEdge(photoBm);
        final float watermarkSize = getWatermarkSize(shortSide);
        final float padding = getPadding(shortSide);
        final float textHeight = getTextBlockHeight(shortSide);

        // 水印位置 - 左对齐
        final float leftx = padding + watermarkSize / 2;
        // The watermark sits one text block above the bottom: padding + font size + line gap. That
        // is 98.1 + 100 + 7.3 ≈ 205.5 at a 3000 short edge, leaving the icon and text line beneath
        // it.
        final float topy = photoBm.getHeight() - textHeight;
        final float canvasX = leftx;
        final float canvasY = topy;

        // 缩放水印
        final float scaleX = watermarkSize / watermarkBm.getWidth();
        final float scaleY = watermarkSize / watermarkBm.getHeight();
        final float scale = scaleX > scaleY ? scaleY : scaleX;

        // 绘制水印
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        final Matrix matrix = new Matrix();
        final float centerX = canvasX;
        final float centerY = canvasY;
        matrix.postTranslate(canvasX - watermarkBm.getWidth() / 2.0F, canvasY - watermarkBm.getHeight());
        matrix.postScale(scale, scale, centerX, centerY);

        final Canvas canvas = new Canvas(photoBm);
        canvas.drawBitmap(watermarkBm, matrix, paint);

        // 绘制位置图标
        final float sideIcon = getShortEdge(photoBm);
        // The icon box is 80/2048 of the short edge (≈117.2 at 3000), and its bottom centre sits
        // one padding above the bottom edge, placed with the same translate-then-scale steps as
        // the watermark.
        final float iconSize = getSecondIconSize(sideIcon);

        final float iconScaleX = iconSize / locationIcon.getWidth();
        final float iconScaleY = iconSize / locationIcon.getHeight();
        final float iconScale = Math.min(iconScaleX, iconScaleY);

        final float iconLeftx = padding + iconSize / 2;
        final float topPadding = getPadding(sideIcon);
        final float iconTopy = photoBm.getHeight() - topPadding;
        final float iconCanvasX = iconLeftx;
        final float iconCanvasY = iconTopy;

        // 绘制图标
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        final Matrix iconMatrix = new Matrix();
        final float iconCenterX = iconCanvasX;
        final float iconCenterY = iconCanvasY;
        iconMatrix.postTranslate(iconCanvasX - locationIcon.getWidth() / 2.0F, iconCanvasY - locationIcon.getHeight());
        iconMatrix.postScale(iconScale, iconScale, iconCenterX, iconCenterY);
        canvas.drawBitmap(locationIcon, iconMatrix, paint);

        // 绘制文字
        final float sideText = getShortEdge(photoBm);
        final float iconSizeForText = getSecondIconSize(sideText);
        final float spacingForText = getTextGap(sideText);
        final float topPaddingText = getPadding(sideText);
        final float leftPaddingText = topPaddingText;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);

        final float fontSize = getFontSize(sideText);
        // The text starts right of the icon after a gap: padding + icon size + textGap. That is
        // 98.1 + 117.2 + 20.5 ≈ 235.8 at a 3000 short edge.
        final float textX = leftPaddingText + iconSizeForText + spacingForText;
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline starts one padding above the bottom, goes up by the font descent, and rises
        // again by icon size minus font size (117.2 - 100 = 17.2 at a 3000 short edge).
        final float textY = photoBm.getHeight() - topPaddingText - fm.descent - (iconSizeForText - fontSize);

        paint.setTextSize(fontSize);
        final float shadowRadius = fontSize * 0.1f;
        // The shadow's blur radius and x offset are 10% of the font size and its y offset is 5%,
        // in black with alpha 51 of 255.
        paint.setShadowLayer(shadowRadius, shadowRadius, fontSize * 0.05f, ColorUtils.setAlphaComponent(Color.BLACK, 51));
        canvas.drawText(locationInfo, textX, textY, paint);

        return photoBm;
    }

    /**
     * 在照片上绘制社交字段水印。
     *
     * @param photoBm 照片位图
     * @param watermarkBm 水印图片位图
     * @param socialInfo 社交信息文字
     * @return 绘制了社交水印的照片位图
     */
    @Nullable
    public static Bitmap drawSocialWatermark(Bitmap photoBm, Bitmap watermarkBm, String socialInfo)
    {
        // 如果没有社交信息，直接画普通水印
        if(TextUtils.isEmpty(socialInfo))
        {
            // Empty or null social text falls back to the plain left-aligned watermark before the
            // null checks.
            return drawWatermark(photoBm, watermarkBm, false);
        }

        if(photoBm == null || photoBm.getWidth() <= 0 || photoBm.getHeight() <= 0 || watermarkBm == null)
        {
            return null;
        }

        // 画水印
        final float shortSide = getShortEdge(photoBm);
        final float watermarkSize = getWatermarkSize(shortSide);
        final float padding = getPadding(shortSide);
        final float textHeight = getTextBlockHeight(shortSide);

        // 水印位置 - 左对齐
        final float leftx = padding + watermarkSize / 2;
        // As in the location layout, the watermark is lifted one text block above the bottom to
        // leave a line for the text.
        final float topy = photoBm.getHeight() - textHeight;
        final float canvasX = leftx;
        final float canvasY = topy;

        // 缩放水印
        final float scaleX = watermarkSize / watermarkBm.getWidth();
        final float scaleY = watermarkSize / watermarkBm.getHeight();
        final float scale = scaleX > scaleY ? scaleY : scaleX;

        // 绘制水印
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        final Matrix matrix = new Matrix();
        final float centerX = canvasX;
        final float centerY = canvasY;
        matrix.postTranslate(canvasX - watermarkBm.getWidth() / 2.0F, canvasY - watermarkBm.getHeight());
        matrix.postScale(scale, scale, centerX, centerY);

        final Canvas canvas = new Canvas(photoBm);
        canvas.drawBitmap(watermarkBm, matrix, paint);

        // 绘制文字
        final float sideText = getShortEdge(photoBm);
        final float iconSizeForText = getSecondIconSize(sideText);
        final float marginForText = getTextMargin(sideText);
        final float topPaddingText = getPadding(sideText);
        final float leftPaddingText = topPaddingText;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);

        final float fontSize = getFontSize(sideText);
        // No icon is drawn here. The text starts at padding + textMargin (≈98.1 + 41.0 at 3000),
        // and the baseline still uses the icon size so it sits where the location layout's text
        // would.
        final float textX = leftPaddingText + marginForText;
        final Paint.FontMetrics fm = paint.getFontMetrics();
        final float textY = photoBm.getHeight() - topPaddingText - fm.descent - (iconSizeForText - fontSize);

        paint.setTextSize(fontSize);
        final float shadowRadius = fontSize * 0.1f;
        paint.setShadowLayer(shadowRadius, shadowRadius, fontSize * 0.05f, ColorUtils.setAlphaComponent(Color.BLACK, 51));
        canvas.drawText(socialInfo, textX, textY, paint);

        return photoBm;
    }

    /**
     * 获取普通水印的垂直偏移量。
     */
    public static float getVerticalOffset(float sideSize, boolean hasLocationInfo)
    {
        // At a 3000 short edge the offset with info is 98.1 + 74 + 38.1 ≈ 210.2; without info it
        // is the padding alone, 98.1.
        if(hasLocationInfo)
        {
            return getPadding(sideSize) + getSpacing(sideSize) + sideSize * 26 / 2048;
        }
        return getPadding(sideSize);
    }

    /**
     * 获取文字块高度。
     */
    public static float getTextBlockHeight(float sideSize)
    {
        return getPadding(sideSize) + getFontSize(sideSize) + getLineGap(sideSize);
    }

    /**
     * Returns an int, so every derived size starts from a whole-pixel short edge.
     */
    private static int getShortEdge(Bitmap bitmap)
    {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    private static float getShortSide(RectF bound)
    {
        return (bound.width() > bound.height()) ? bound.height() : bound.width();
    }

    public static Bitmap scaleToFit(RectF photoBound, Bitmap sourceBm)
    {
        Bitmap retBm = null;
        // An empty bound or a null source gives null; otherwise a new scaled bitmap is built.
        if(!photoBound.isEmpty() && sourceBm != null)
        {
            final int width = sourceBm.getWidth();
            final int height = sourceBm.getHeight();

            final float photoShortSide = getShortSide(photoBound);
            // The short side is truncated to whole pixels before sizing, and the side with the
            // smaller factor ends up equal to the watermark size. For a 1080x1920 bound that size
            // is ≈247.9, so a 470x235 source scales by 0.527 to about 248x124.
            final float canvasSize = getWatermarkSize((int) photoShortSide);
            final float scaleX = canvasSize / width;
            final float scaleY = canvasSize / height;
            final float scale = scaleX > scaleY ? scaleY : scaleX;

            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            retBm = Bitmap.createBitmap(sourceBm, 0, 0, sourceBm.getWidth(), sourceBm.getHeight(), matrix, true);
        }
        return retBm;
    }

    private static int getSpacing(float size)
    {
        // The scaled spacing is truncated, raised to at least 10, then odd values are rounded up
        // to even. So 73.2 → 73 → 74, and a 100-pixel edge gives 2.4 → 2 → 10.
        int spacing = (int) (size * Constant.spacing / Constant.baseSide);
        if(spacing < Constant.minSpacing)
        {
            spacing = Constant.minSpacing;
        }
        spacing += 1;
        return spacing / 2 * 2;
    }

    public static float getTextMargin(float size)
    {
        return (Constant.textMargin * size / Constant.baseSide);
    }

    public static int getFontSize(float size)
    {
        // Same rounding as getSpacing: 68*3000/2048 ≈ 99.6 → 99 → 100, and tiny edges are clamped
        // to 10.
        int fontSize = (int) (Constant.fontSize * size / Constant.baseSide);
        if(fontSize < Constant.minFontSize)
        {
            fontSize = Constant.minFontSize;
        }
        fontSize += 1;
        fontSize = fontSize / 2 * 2;
        return fontSize;
    }

    // 卡通水印紧贴底边，不留偏移
    public static float getTopOffset(float size)
    {
        return 0.0F;
    }

    /**
     * This helper and the getters below are linear, constant * size / 2048, as floats with no
     * minimum, so a short edge of 0 gives 0.
     */
    public static float getLeftMargin(float size)
    {
        return (Constant.leftMargin * size / Constant.baseSide);
    }

    public static float getImageSize(float size)
    {
        return (Constant.imageSize * size / Constant.baseSide);
    }

    public static float getTextGap(float size)
    {
        return (Constant.textGap * size / Constant.baseSide);
    }

    public static float getLineGap(float size)
    {
        return (Constant.lineGap * size / Constant.baseSide);
    }

    public static float getPadding(float size)
    {
        return (Constant.padding * size / Constant.baseSide);
    }

    public static float getWatermarkSize(float size)
    {
        return (Constant.watermarkSize * size / Constant.baseSide);
    }

    public static float getSecondIconSize(float size)
    {
        return (Constant.secondIconSize * size / Constant.baseSide);
    }

    public static int getWatermarkWidth(RectF bound)
    {
        // An empty bound keeps side at 0, giving width 0; otherwise the watermark size is
        // truncated to an int.
        float side = 0;
        if(!bound.isEmpty())
        {
            side = getShortSide(bound);
        }
        return (int) getWatermarkSize(side);
    }

    /* Constant-------------------------------------------------------------------------------- start */

    private static class Constant
    {
        public static final int spacing = 50;       //普通水印带附加信息时的竖直间距，按比例换算；
        public static final int minSpacing = 10;    //竖直间距最小值
        public static final int fontSize = 68;      //文字的大小，按比例换算；
        public static final int minFontSize = 10;   //文字的最小大小
        public static final int leftMargin = 89;    //在卡通模式下使用，卡通水印距左边距，按比例换算；
        public static final int imageSize = 256;    //在卡通模式下使用，卡通水印绘制大小，按比例换算；
        public static final int textGap = 14;       //在位置水印模式下用，位置图标与文字水平间距，按比例换算；
        public static final int textMargin = 28;    //在社交水印模式下用，文字的左侧偏移，按比例换算；
        public static final int lineGap = 5;        //在位置与社交水印模式下用，文字与水印图竖直间距，按比例换算；
        /**
         * Each scaled value is constant * shortEdge / 2048, so at a 2048-pixel short edge every
         * constant is used unchanged as pixels.
         */
        public static final int baseSide = 2048;    //尺寸换算的基准边长
        public static final int padding = 67;       //水印与照片边缘的边距，按比例换算；
        public static final int watermarkSize = 470;//水印图的大小，按比例换算；
        public static final int secondIconSize = 80;//在社交与位置水印模式下用，小图标的大小，按比例换算；
    }
    /* Constant---------------------------------------------------------------------------------- end */
}
