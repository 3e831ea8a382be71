/*
 * Shows a bitmap split into top, middle and bottom bands by two crop ratios, lets the user drag
 * handles to choose the middle band, and stretches only that band to make the image taller. Touch
 * events run through hitTest and moveCursor, which set the live cursor lines, and the cursors are
 * turned back into cropTop and cropBottom when the finger lifts or a second finger lands.
 * clampOffset sets how many pixels the middle band grows, and heightRatio follows from it. When a
 * drag ends with a nonzero offset, getOutPutBmp renders the stretched image, which replaces the
 * current bitmap. setOldBmp and setBitmap must be called before layout, or onSizeChanged has
 * nothing to fit.
 */
package com.elnenor.edit.widget.heighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

public class HeightenViewV2 extends View {
    /** Drawing type of a RegionInfo (0 stretches the region). */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.SOURCE)
    public @interface ScaleType {
    }

    /**
     * onBitmapApplied fires after a stretched bitmap replaces the current one. onHandleTouch
     * receives the DOWN on a target, MOVEs while a target is dragged, and every UP, CANCEL or
     * OUTSIDE.
     */
    public interface HeightenListener {
        void onBitmapApplied();

        void onHandleTouch(MotionEvent motionEvent);
    }

    /**
     * dragging becomes true once a MOVE lands away from the DOWN point. eventLocked is set by a
     * second pointer and freezes cursor updates until the next DOWN.
     */
    private boolean dragging = false;
    private boolean eventLocked = false;
    private boolean firstLayout = true;

    /**
     * After clampOffset this equals (scale * measured height + offset) / measured height, so it
     * exceeds scale while the middle band is stretched.
     */
    private float heightRatio = 1; // 用来缩放控件的高度 相对于原控件高度

    private int color = 0xf0f0f0f0; // 背景画布的颜色

    private Bitmap bitmap; // 处理之后的Bitmap
    private Bitmap oldBitmap;// 原图

    private float cropTop = 0.5f; // 露出图片上半部的区域高度与原Bitmap高度的比值
    private float cropBottom = 0.7f; // 露出图片下半部的区域高度与原Bitmap高度的比值
    /**
     * Captured once on the first successful fit; used only to size the original image when
     * showOldBitmap is on.
     */
    private float baseScale; // 定格图片的缩放到最合适适配控件的尺寸

    // 根据情况可以初始化为 适应高度（1），或者适应宽度（2），默认设为0
    private int mode = 0;

    // 拖拽的目标（调整上边界 或者调整下边界 或者移动图片）
    private int dragTarget;
    // 图片缩放倍数：当缩放比例为 原图高度*scale=控件高度-上下各空出的空余区域
    private float scale;

    private Rect handleRect = new Rect();
    private Rect handleSrcRect = new Rect();

    /**
     * Cursor values are in image-local pixels (below the translated image top), clamped to [0,
     * displayed height], and set to -1 after a drag is committed.
     */
    private float startTop;//当前拖拽的上边界
    private float startBottom;// 当前拖拽的下边界
    private float touchOffset; // 手指落点相对于图片显示区域顶部的位置
    private float cursorTop; // 拖拽上边界位于控件上的位置
    private float cursorBottom; // 拖拽下边界位于控件上的位置
    private int viewWidth = 0;

    private int viewHeight = 0;
    private Rect cropRect = new Rect();
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    private Paint paint = new Paint();

    /**
     * handleSrcRect takes its bounds from this bitmap in the constructor, so the handle is always
     * drawn at its full source size.
     */
    private Bitmap handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heighten_adjust); //拖动的上下把手图片资源
    private boolean handlesHidden; // 隐藏拖动把手
    /**
     * Pixels added to (or, if negative, removed from) the displayed image height; reset to 0 once
     * applied to a new bitmap.
     */
    private int offset; // 拉伸图片时相对于当前显示高度增加的高度
    private boolean showOldBitmap; // 是否显示原始的Bitmap

    private HeightenListener listener;

    public HeightenViewV2(Context context) {
        super(context);
        handleSrcRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        heightRatio = 1;
        setCrop(0.5f, 0.7f);
        // Target 3 means nothing is being dragged, so onDraw shows committed boundaries instead of
        // live cursors.
        dragTarget = 3;
    }


    /**
     * 按顶部 中点对齐 的方式 切割图片的区域
     *
     * @param sectionType 0表示顶部区域 1表示中间为区域 2表示底部区域
     */
    private void setSectionRect(Rect srcRect, Bitmap bitmap, float top, float bottom, int sectionType) {
        // With no usable bitmap the rect keeps its previous contents.
        if (bitmap == null || bitmap.isRecycled() || srcRect == null) {
            return;
        }


        // Example: a bitmap 1000 tall with top 0.5 and bottom 0.7 gives h1 500 and h2 700, so the
        // bands are rows 0–500, 500–700 and 700–1000.
        int h1 = (int) ((bitmap.getHeight() * top));
        int h2 = (int) ((bitmap.getHeight() * bottom));
        switch (sectionType) {
            case 0:
                // 顶部区域
                srcRect.set(0, 0, bitmap.getWidth(), h1);
                break;
            case 1:
                // 中间区域
                srcRect.set(0, h1, bitmap.getWidth(), h2);
                break;
            case 2:
                // 底部区域
                srcRect.set(0, h2, bitmap.getWidth(), bitmap.getHeight());
                break;
            default:
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                break;
        }
    }

    /**
     * 将某个参考点与Rect中心对齐
     */
    private void centerRectAt(Bitmap bitmap, Rect targetRect, int x, int y) {
        if (bitmap == null || bitmap.isRecycled() || targetRect == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Halves are truncated, so an odd 41 px width yields a 40 px wide rect.
        int hw = w / 2;
        int hh = h / 2;
        targetRect.set(x - hw, y - hh, x + hw, y + hh);
    }

    private void moveCursor(float touchY) {
        int h = (int) (getMeasuredHeight() * heightRatio);
        float top = (getMeasuredHeight() - h) / 2.0f;
        // touchOffset is the DOWN position measured from the same top, so value is simply the
        // finger's movement since DOWN, added to the starting cursor positions.
        float value = touchY - top - touchOffset;

        // 根据拖拽目标移动上下边界，并限制在显示高度范围内
        switch (dragTarget) {
            case 0:
                cursorTop = startTop + value;
                break; // 移动上边界
            case 1:
                // In whole-band moves each edge is clamped separately, so pushing past an edge can
                // shrink the band.
                cursorTop = startTop + value;
                cursorBottom = startBottom + value;
                break;// 整体移动
            case 2:
                cursorBottom = startBottom + value;
                break; // 移动下边界
        }

        // Order is not enforced here; a top cursor dragged below the bottom one is swapped when
        // the drag is committed.
        if (cursorTop < 0) {
            cursorTop = 0;
        } else if (cursorTop > h) {
            cursorTop = h;
        }

        if (cursorBottom < 0) {
            cursorBottom = 0;
        } else if (cursorBottom > h) {
            cursorBottom = h;
        }

    }

    /**
     * 根据上下边界比例 以及缩放后的尺寸 获取当前截取的区域大小
     *
     * @param displayRect      （缺省）用于接收大小的 用来的绘制
     * @param displayWIdth     （必传）缩放后的宽度
     * @param displayHeight    （必传）缩放后的高度
     * @param bitmap           （必传）原始图片的bitmap
     * @param cropTopRatio     （必传）上边界 与 原图高度的比值
     * @param cropBottomRatio  （必传）下边界 与 原图高度的比值
     * @param sectionTypeIndex 0 为顶部区域  1 为中间区域  2 为底部区域
     */
    private void setDisplayRect(Rect displayRect, int displayWIdth, int displayHeight, Bitmap bitmap, float cropTopRatio, float cropBottomRatio, int sectionTypeIndex) {
        if (bitmap == null || bitmap.isRecycled() || displayRect == null) {
            return;
        }
        // Band heights scale by displayWidth / bitmap width, not by display height. The bottom
        // band is pinned to the bottom, so any extra height goes to the middle. Example: a
        // 500x1000 bitmap at width 400 gives a factor of 0.8; with ratios 0.5/0.7 the top band is
        // 400 px and the bottom band 240 px; at displayHeight 900 the middle spans 400–660.
        switch (sectionTypeIndex) {
            case 0:
                // 顶部区域
                int topMarkItemH = (int) (displayWIdth * (bitmap.getHeight() * cropTopRatio / bitmap.getWidth()));
                displayRect.set(0, 0, displayWIdth, topMarkItemH);
                break;
            case 1:
                // 中间区域
                int midTop = (int) (bitmap.getHeight() * cropTopRatio / bitmap.getWidth() * displayWIdth);
                int midBottom = (int) (displayWIdth * (bitmap.getHeight() * (1 - cropBottomRatio) / bitmap.getWidth()));
                displayRect.set(0, midTop, displayWIdth, displayHeight - midBottom);
                break;
            case 2:
                // 底部区域
                int bottomItemTop = (int) (displayWIdth * (bitmap.getHeight() * (1 - cropBottomRatio) / bitmap.getWidth()));
                displayRect.set(0, displayHeight - bottomItemTop, displayWIdth, displayHeight);
                break;
            default:
                displayRect.set(0, 0, displayWIdth, displayHeight);
                break;

        }
    }

    /**
     * 命中测试，判断手指的落点区域
     *
     * @return 返回拖拽或点击的对象 0表示拖上边界 1表示整体移动已截取好的区域 2表示拖动下边界 3表示其他区域
     */
    private int hitTest(float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 3;
        }
        float ox;
        float oy;
        // h uses heightRatio (stretched height) while w uses scale (unstretched), matching
        // onDraw's geometry so touches map onto what is shown.
        int h = (int) (getMeasuredHeight() * heightRatio);
        int w = (int) ((int) (getMeasuredHeight() * scale) * (bitmap.getWidth() / (bitmap.getHeight() + 0f)));
        // Converts the touch to image-local coordinates, undoing the centering translate used in
        // onDraw.
        ox = x - (getMeasuredWidth() - w) / 2.0f;
        oy = y - (getMeasuredHeight() - h) / 2.0f;

        Rect rect = new Rect();
        setDisplayRect(rect, w, h, bitmap, cropTop, cropBottom, 1);
        // Handles sit on the right edge of the middle band. cropRect is reused as scratch space
        // and overwritten here.
        centerRectAt(handleBitmap, cropRect, rect.right, rect.top);
        if (cropRect != null) {
            // Each handle hit box grows by 2 px per side; the top handle is tested first, so it
            // wins where the two overlap.
            cropRect.left -= 2;
            cropRect.right += 2;
            cropRect.top -= 2;
            cropRect.bottom += 2;
            if (cropRect.contains((int) ox, (int) oy)) {
                return 0;
            }
        }

        centerRectAt(handleBitmap, cropRect, rect.right, rect.bottom);
        if (cropRect != null) {
            cropRect.left -= 2;
            cropRect.right += 2;
            cropRect.top -= 2;
            cropRect.bottom += 2;
            if (cropRect.contains((int) ox, (int) oy)) {
                return 2;
            }
        }

        // Anywhere inside the middle band that misses a handle moves both edges together.
        if (rect.contains((int) ox, (int) oy)) {
            return 1;
        }

        return 3;
    }

    private void fitBitmap(int screenW, float screenH) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }


        // Picks the tighter of the width and height fit factors. When they are equal, the height
        // branch runs.
        float w = screenW / (bitmap.getWidth() + 0f);
        float h = screenH / (bitmap.getHeight() + 0f);
        float s = Math.min(w, h);
        if (s == h) {
            mode = 1; // 图片压缩高度 // 适应高度
            // Height-limited images are shown at 80% of the view height, unstretched, so scale and
            // heightRatio match.
            heightRatio = 0.8f; // 默认把图片压缩到适应屏幕
            scale = 0.8f;
        } else if (s == w) {
            mode = 2; // 图片拉伸宽度 // 适应宽度
            // Width-limited example: for a 1000 px screen and a 1000x500 bitmap, targetW 880 and
            // targetH 440, so heightRatio = 440 / measured height.
            int targetW = (int) (screenW * 0.88f); // 按0.88为基准来计算图片的适应宽度
            int targetH = (int) (targetW * (bitmap.getHeight() / (bitmap.getWidth() + 0f))); // 等比例缩放到适应宽度后的图片高度
            heightRatio = (float) targetH / getMeasuredHeight(); // 容器控件的缩放比例按适应宽度时图片的高度来计算
            scale = heightRatio; // 图片的缩放比例也要按适应宽度时图片的高度来计算
        }
    }

    /**
     * 通过参数传来的屏幕宽高 适配控件，并原始的 图片等比缩放后的宽高
     *
     * @return x 是缩放后的宽度 y 是缩放后的高度
     */
    public Point calcFitSize(int width, int height) {
        // Without a bitmap, returns (0, 0).
        Point itemPoint = new Point();
        if (bitmap == null || bitmap.isRecycled()) {
            return itemPoint;
        }
        int originW = bitmap.getWidth();
        int originH = bitmap.getHeight();
        float w = width / (originW + 0f);
        float h = height / (originH + 0f);
        float s = Math.min(w, h);
        float resultHeightRatio = 0.8f;
        // Repeats fitBitmap's choice without changing any state, using the given height instead of
        // the measured one. Example: 1000x2000 with a 1000x500 bitmap gives a ratio of 440/2000,
        // so the result is 880x440.
        if (s != h) {
            int targetW = (int) (width * 0.88f); // 按0.88为基准来计算图片的适应宽度
            int targetH = (int) (targetW * (bitmap.getHeight() / (bitmap.getWidth() + 0f))); // 等比例缩放到适应宽度后的图片高度
            resultHeightRatio = targetH / (height + 0f);
        }

        int resultBpHeight = (int) (resultHeightRatio * height);
        int resultBpWidth = (int) (resultBpHeight * (originW / (originH + 0f)));
        itemPoint.set(resultBpWidth, resultBpHeight);
        return itemPoint;
    }

    /**
     * 判断是否 越界
     *
     * @param offset 相对于原图的偏移
     * @return 0 为不越界，1 为达到控件高度，2 为不大于300
     */
    public int checkBounds(int offset) {
        // Uses the same 300 px floor and full-view ceiling as clampOffset, so callers can test an
        // offset before applying it.
        int border = (int) (getMeasuredHeight() * scale) + offset;
        if (border >= getMeasuredHeight()) {
            return 1;
        } else if (border <= 300) {
            return 2;
        }
        return 0;
    }

    /**
     * @return 返回当前控件对应的原图可调节的高度单位 px
     */
    public int getCurrentAdjustableHeight() {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        // Measures the middle band at the unstretched display size and caps it at 400 px; returns
        // -1 without a bitmap.
        int displayHeight = (int) (getMeasuredHeight() * scale);
        int displayWIdth = (int) ((bitmap.getWidth() / (bitmap.getHeight() + 0f)) * displayHeight);
        Rect rect = new Rect();
        setDisplayRect(rect, displayWIdth, displayHeight, bitmap, cropTop, cropBottom, 1);
        int originRectH = rect.height();
        if (originRectH > 400) {
            // 高度超过400px，就修正为400px
            originRectH = 400;
        }
        return originRectH;
    }


    /**
     * 生成最终的bitmap
     *
     * @return 返回一份新生成的Bitmap
     */
    public Bitmap getOutPutBmp() {
        int selectHeight = (int) (scale * getMeasuredHeight());
        // The stretch is scaled from display pixels to bitmap pixels. Example: a displayed height
        // of 800 and offset 200 give ratio 0.25, so a 1000 px tall bitmap becomes 1250 px tall.
        float ratio = offset / (selectHeight + 0f);
        Bitmap bmp = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int viewBpHeight = (int) (bitmap.getHeight() * (1.0f + ratio));
            int w = bitmap.getWidth();
            bmp = Bitmap.createBitmap(w, viewBpHeight, Bitmap.Config.ARGB_8888);

            Paint bmpPained = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Canvas canvas = new Canvas(bmp);
            Rect dstRect = new Rect();
            // 上半部分
            int topH = (int) (bitmap.getHeight() * (cropTop));
            srcRect.set(0, 0, w, topH);
            dstRect.set(0, 0, w, topH);
            // The top band is copied 1:1. In the example, rows 0–500 stay at 0–500.
            canvas.drawBitmap(bitmap, srcRect, dstRect, bmpPained);

            // 取出裁切好的那部分bitmap
            int top = (int) (bitmap.getHeight() * (cropTop));
            int bottom = (int) (bitmap.getHeight() * (cropBottom));
            srcRect.set(0, top, w, bottom);
            // The middle band absorbs all of the height change: rows 500–700 are drawn into
            // 500–950 in the example.
            dstRect.set(0, top, w, viewBpHeight - (bitmap.getHeight() - bottom));
            canvas.drawBitmap(bitmap, srcRect, dstRect, bmpPained);

            // 底部分
            int bottomTop = (int) (bitmap.getHeight() * (cropBottom));
            srcRect.set(0, bottomTop, w, bitmap.getHeight());
            // The bottom band keeps its height and is anchored to the new bottom: rows 700–1000 go
            // to 950–1250.
            dstRect.set(0, viewBpHeight - (bitmap.getHeight() - bottomTop), w, viewBpHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, bmpPained);
        }
        // Returns null when there is no bitmap; otherwise a newly allocated bitmap each call.
        return bmp;
    }

    /**
     * 判断是否改变了图片
     *
     * @return true表示没改变，false表示有改变
     */
    public boolean isUnchanged() {
        boolean isUnchanged = false;
        if (bitmap != null && oldBitmap != null) {
            // Reference equality: once a stretched bitmap has been applied, this stays false until
            // resetState restores oldBitmap.
            if (bitmap == oldBitmap && offset == 0) {
                // 未发生裁切、平移
                isUnchanged = true;
            }
        }
        return isUnchanged;
    }

    /**
     * 重新载入图片
     */
    public void resetState() {
        // baseScale is not recomputed, and the view is not invalidated here.
        bitmap = oldBitmap;
        mode = 0;
        dragTarget = 3;
        setShowOldBitmap(false);
        setHandlesHidden(false);
        offset = 0;
        setCrop(0.5f, 0.7f);
        // The refit uses the current measured size, so it depends on the view having been laid
        // out.
        fitBitmap(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setCrop(float cropTopRadio, float cropBottomRadio) {
        this.cropTop = cropTopRadio;
        this.cropBottom = cropBottomRadio;
    }

    /**
     * 修正偏移值在 安全范围内
     *
     * @param scrollOffset 期望的偏移值
     * @return 返回被修正过的offset 值
     */
    public int clampOffset(int scrollOffset) {
        // Stores the clamped value and also updates heightRatio, which sets the height drawn in
        // onDraw. Example: with a measured height of 2000 and scale 0.4 the display height is 800;
        // 1500 clamps to 1200, -600 clamps to -500, and 400 stays 400, giving a heightRatio of
        // 0.6.
        int displayHeight = (int) (getMeasuredHeight() * scale);
        offset = scrollOffset;
        if (offset + displayHeight >= getMeasuredHeight()) {
            offset = getMeasuredHeight() - displayHeight;
        } else if (offset + displayHeight <= 300) {
            offset = 300 - displayHeight;
        }
        int viewNewbpHeight = displayHeight + offset;
        heightRatio = viewNewbpHeight / (getMeasuredHeight() + 0f);
        return offset;
    }

    /***
     * @param hidden 是否隐藏上下拖动的把手
     *
     */
    public void setHandlesHidden(boolean hidden) {
        this.handlesHidden = hidden;
    }

    /**
     * @param showOldBitmap 是否显示原图 true 表示显示原图
     */
    public void setShowOldBitmap(boolean showOldBitmap) {
        this.showOldBitmap = showOldBitmap;
    }

    /**
     * 重绘 onDraw方法
     */
    public void redraw() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.reset();
        paint.setColor(color);
        // The background fills the size recorded in onSizeChanged; the image layers need both
        // bitmaps to be present.
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        if (oldBitmap == null || oldBitmap.isRecycled()) {
            return;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.save();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int w, h;

        if (showOldBitmap) {
            // 默认按该比例显示原始图片
            int rgx = (int) (getMeasuredHeight() * baseScale);
            h = rgx;
            w = (int) (h * (oldBitmap.getWidth() / (oldBitmap.getHeight() + 0f)));

            // After this translate every coordinate is image-local, the same frame used by hitTest
            // and the cursor fields.
            canvas.translate((getMeasuredWidth() - w) / 2f, (getMeasuredHeight() - h) / 2f);
            // Section type 3 falls to the default branches, so the whole original is drawn into
            // the full rect.
            setDisplayRect(dstRect, w, h, oldBitmap, 0, 0, 3);
            setSectionRect(srcRect, oldBitmap, 0, 0, 3);
            canvas.drawBitmap(oldBitmap, srcRect, dstRect, paint);

        } else {
            h = (int) (getMeasuredHeight() * heightRatio);
            // Width comes from scale and height from heightRatio, so stretching grows only the
            // middle band vertically while the width stays fixed.
            w = (int) ((int) (getMeasuredHeight() * scale) * (bitmap.getWidth() / (bitmap.getHeight() + 0f)));
            canvas.translate((getMeasuredWidth() - w) / 2f, (getMeasuredHeight() - h) / 2f);

            // 绘制顶部区域
            setDisplayRect(dstRect, w, h, bitmap, cropTop, cropBottom, 0);
            setSectionRect(srcRect, bitmap, cropTop, cropBottom, 0);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            // 绘制中间区域
            setDisplayRect(dstRect, w, h, bitmap, cropTop, cropBottom, 1);
            setSectionRect(srcRect, bitmap, cropTop, cropBottom, 1);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            // 绘制底部区域
            setDisplayRect(dstRect, w, h, bitmap, cropTop, cropBottom, 2);
            setSectionRect(srcRect, bitmap, cropTop, cropBottom, 2);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            // While a target is held, the live cursor positions are drawn instead of the committed
            // crop ratios.
            if (dragTarget != 3) {
                // 拖动把手的时候，绘制上下边界线、选中区域和可调整把手
                paint.setColor(getResources().getColor(R.color.white_70));
                paint.setStrokeWidth(DimenUtils.toPx(2));
                canvas.drawLine(0, cursorTop, w, cursorTop, paint);
                canvas.drawLine(0, cursorBottom, w, cursorBottom, paint);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

                paint.setColor(Color.parseColor("#26ff4595"));
                paint.setStyle(Paint.Style.FILL);

                // cropRect is overwritten with the live selection, and hitTest reuses it as
                // scratch space.
                cropRect.set(0, (int) (cursorTop), w, (int) (cursorBottom));
                canvas.drawRect(cropRect, paint);

                // 把手
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // 上把手
                centerRectAt(handleBitmap, handleRect, w, (int) (cursorTop));
                canvas.drawBitmap(handleBitmap, handleSrcRect, handleRect, paint);
                // 下把手
                centerRectAt(handleBitmap, handleRect, w, (int) (cursorBottom));
                canvas.drawBitmap(handleBitmap, handleSrcRect, handleRect, paint);
            } else {
                // 未被拖动可调整图片裁切的上下把手的时候，绘制裁切后的上下边界线和可调整把手
                if (!handlesHidden) {
                    paint.setColor(getResources().getColor(R.color.white_70));
                    paint.setStrokeWidth(DimenUtils.toPx(2));

                    // Committed boundaries are derived from cropTop and cropBottom, not from the
                    // cursor fields.
                    setDisplayRect(dstRect, w, h, bitmap, cropTop, cropBottom, 1);
                    canvas.drawLine(0, dstRect.top, w, dstRect.top, paint);
                    canvas.drawLine(0, dstRect.bottom, w, dstRect.bottom, paint);
                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    // 上把手
                    centerRectAt(handleBitmap, handleRect, dstRect.right, dstRect.top);
                    canvas.drawBitmap(handleBitmap, handleSrcRect, handleRect, paint);
                    // 下把手
                    centerRectAt(handleBitmap, handleRect, dstRect.right, dstRect.bottom);
                    canvas.drawBitmap(handleBitmap, handleSrcRect, handleRect, paint);
                }
            }
        }

        canvas.restore();
    }

    /**
     * 该方法在布局大小发生改变的时候被调用
     *
     * @param w    View本身新的宽
     * @param h    View本身新的高
     * @param oldw View本身曾经的宽
     * @param oldh View本身曾经的高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 第一次调用或尚未适配图片时
        if (firstLayout || mode == 0) {
            firstLayout = false;
            fitBitmap(w, h);
            // baseScale is only set here, so the original image always uses the first successful
            // fit.
            baseScale = scale;
        }
    }

    /**
     * 手指触屏事件，如果当前的触屏点落在指定交互的区域，则标记为拖拽 上边界 或者下边界等
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                setEventLock(false);

                // hitTest returns 3 when there is no bitmap, so the bitmap dereference below only
                // runs when one exists.
                dragTarget = hitTest(event.getX(), event.getY());
                if (dragTarget != 3) {
                    int h = (int) (getMeasuredHeight() * heightRatio);
                    int w = (int) ((int) (getMeasuredHeight() * scale) * (bitmap.getWidth() / (bitmap.getHeight() + 0f)));
                    float top = (getMeasuredHeight() - h) / 2.0f;
                    // 按下的位置相对于图片显示区域顶部的高度
                    touchOffset = event.getY() - top;
                    // The cursors start at the current middle band's edges in display pixels.
                    setDisplayRect(cropRect, w, h, bitmap, cropTop, cropBottom, 1);
                    cursorTop = cropRect.top;// 当前上边界的高度位置
                    cursorBottom = cropRect.bottom;// 当前下边界的高度位置
                    startTop = cursorTop;
                    startBottom = cursorBottom;
                    if (listener != null) {
                        listener.onHandleTouch(event);
                    }

                    // Called with the DOWN position itself, the movement is 0, so this only clamps
                    // the starting cursors.
                    moveCursor(event.getY());
                }
                redraw();
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // 触屏事件锁定
                // A second finger commits the current drag at once and locks further cursor
                // movement until the next DOWN.
                setEventLock(true);
                if (dragTarget != 3) {
                    int h = (int) (getMeasuredHeight() * heightRatio);
                    if (offset != 0) {
                        // 拖动裁切区域之后，将改变之后的bitmap设置给组件view，同时清除接下来的offset偏移量
                        Bitmap changeBp = getOutPutBmp();
                        offset = 0;
                        if (changeBp != null) {
                            setBitmap(changeBp);
                            scale = heightRatio;
                        }
                        if (listener != null) {
                            listener.onBitmapApplied();
                        }
                    }

                    // Cursor pixels become fractions of the displayed height h, taken before the
                    // bitmap was swapped.
                    cropTop = cursorTop / h;
                    cropBottom = cursorBottom / h;
                    cursorTop = -1;
                    cursorBottom = -1;
                    if (cropTop > cropBottom) {
                        // Swaps the two ratios without a temporary. Example: top 0.7 and bottom
                        // 0.3 give temp 1.0, then top 0.3 and bottom 0.7.
                        float temp = cropTop + cropBottom;
                        cropBottom = temp;
                        cropTop = temp - cropTop;
                        cropBottom -= cropTop;
                    }
                    redraw();
                }
                dragTarget = 3;
                break;

            case MotionEvent.ACTION_MOVE: {
                int h = (int) (getMeasuredHeight() * heightRatio);
                float touchY = event.getY() - (getMeasuredHeight() - h) / 2.0f;
                // A MOVE that still sits exactly on the DOWN point does not start a drag.
                if (dragging || touchOffset - touchY != 0) {
                    dragging = true;
                    // While locked, the cursors stay put, but the listener still receives moves
                    // for a held target.
                    if (!eventLocked) {
                        if (dragTarget != 3) {
                            moveCursor(event.getY());
                        }
                        redraw();
                    }
                    if (dragTarget != 3) {
                        if (listener != null) {
                            listener.onHandleTouch(event);
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A handle that was touched but never moved is released without committing; the
                // crop ratios and any pending offset are left as they were.
                if (dragging && dragTarget != 3) {
                    int h = (int) (getMeasuredHeight() * heightRatio);
                    if (offset != 0) {
                        Bitmap changeBp = getOutPutBmp();
                        offset = 0;
                        if (changeBp != null) {
                            setBitmap(changeBp);
                            scale = heightRatio;
                        }
                        if (listener != null) {
                            listener.onBitmapApplied();
                        }
                    }

                    dragTarget = 3;
                    cropTop = cursorTop / h;
                    cropBottom = cursorBottom / h;
                    cursorTop = -1;
                    cursorBottom = -1;
                    if (cropTop > cropBottom) {
                        float temp = cropTop + cropBottom;
                        cropBottom = temp;
                        cropTop = temp - cropTop;
                        cropBottom -= cropTop;
                    }
                    redraw();
                    if (listener != null) {
                        listener.onHandleTouch(event);
                    }
                } else {
                    dragTarget = 3;
                    redraw();
                    if (listener != null) {
                        listener.onHandleTouch(event);
                    }
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the MOVE and UP events of the
        // gesture it started.
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        // Neither refits nor redraws; the current scale and crop ratios carry over to the new
        // image.
        this.bitmap = bitmap;
    }

    public void setEventLock(boolean value) {
        eventLocked = value;
    }


    public void setListener(HeightenListener l) {
        listener = l;
    }

    public void setOldBmp(Bitmap oldBitmap) {
        this.oldBitmap = oldBitmap;
    }
}
