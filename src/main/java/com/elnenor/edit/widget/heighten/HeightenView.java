/*
 * Lets the user stretch or shrink a horizontal band of a bitmap. The bitmap is fitted into the
 * view and cut by upperLine and lowerLine into three strips. Each strip is drawn from a source
 * rect in bitmap pixels to a destination rect in view pixels. Touch moves either line or the whole
 * band, and on release the rects are rebuilt. adjustHeighten, driven from outside, grows the
 * middle strip by pushing the outer strips apart; the next touch release commits this through
 * getOutBmp into a new bitmap. The three-argument constructor and then setBmp must run before
 * drawing, touching or adjusting.
 */
package com.elnenor.edit.widget.heighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.ScreenUtils;

public class HeightenView extends View {

    private Context context;

    /**
     * 当前需要显示的bitmap
     */
    private Bitmap currentBitmap;
    /**
     * 当前的缩放比例
     */
    private float scale = 1.0f;
    /**
     * While true, touches are consumed and ignored and the handles are not drawn.
     */
    private boolean uiLocked = false;
    /**
     * Side margin taken off the screen width on both sides when fitting the bitmap in
     * computeScale.
     */
    private int handleMargin = ScreenUtils.WidthPxxToPercent(56);
    /**
     * computeScale divides availableHeight by 1 + 0.2, so the fitted image leaves room to grow;
     * for example availableHeight 1200 gives a fitted height of 1000.
     */
    private float minRatio = 0.2f;
    /**
     * clampRatio is lineGap times this value; a gap of 150 gives 15 view pixels per unit of dY in
     * adjustHeighten.
     */
    private float thresholdRatio = 0.1f;

    // 调节按钮的绘制位置
    private int buttonX;
    private int buttonY;
    private Paint bitmapPaint;
    private Paint linePaint;
    private Paint areaPaint;

    // 初始bitmap
    private Bitmap sourceBitmap;

    /**
     * Upper limit for the displayed image height, enforced by adjustHeighten.
     */
    private float availableHeight;
    /**
     * Lower limit for the displayed image height, 10% of the fitted height.
     */
    private float minHeight;
    private float clampRatio;
    // 当前高度相对上下限的状态
    private float heightLimitFlag = 0;
    /**
     * Set by adjustHeighten and consumed by commitChange on the next touch release.
     */
    private boolean pendingChange = false;
    /**
     * True after a commit and reset by reSetAll; checkIsChange also counts an uncommitted offset.
     */
    public boolean isChange = false;
    private boolean showOriginal = false;
    /**
     * Uncommitted change in displayed height, in view pixels, from the latest adjustHeighten.
     */
    private float offset = 0;

    private HeightenView.HeightenChangeListener listener;

    public void setUILock(boolean val) {
        uiLocked = val;
    }

    /**
     * Fixed size reported by onMeasure and used to centre the image.
     */
    int viewWidthField;
    int viewHeight;

    public HeightenView(Context context, int viewWidth, int viewHeight) {
        super(context);
        this.context = context;
        this.viewWidthField = viewWidth;
        this.viewHeight = viewHeight;
        initPaints();
    }

    public HeightenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 当前的分界线
    private int upperLine;
    private int lowerLine;
    // 分界线中间的距离
    private int lineGap;

    //当前界线的边界状态
    private int boundaryState;
    public static final int HEIGHTEN_BOUNDARY_NO = 0;
    public static final int HEIGHTEN_BOUNDARY_LOWER = 1;
    public static final int HEIGHTEN_BOUNDARY_UPPER = 2;

    // touch y轴相关
    private float touchStartY;
    /**
     * Line positions captured at ACTION_DOWN; the middle drag offsets from them, and the release
     * compares against them.
     */
    private int startUpper;
    private int startLower;

    // 矩形相关
    private Rect topSrcRect, middleSrcRect, lowerSrcRect;
    /**
     * Screen placement of each strip; getOutBmp temporarily fills them with bitmap coordinates.
     */
    private Rect topDstRect, middleDstRect, lowerDstRect;

    // 拖动状态
    private boolean draggingMiddle = false;
    private boolean draggingUpper = false;
    private boolean draggingLower = false;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (uiLocked) {
            return true;
        }

        float y = event.getY();
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchStartY = y;
                startUpper = upperLine;
                startLower = lowerLine;

                // A handle is hit right of buttonX and within 40 scaled pixels of its line. When
                // the lines are close, both flags can be set, and the move branch then favours the
                // upper line.
                if (x > buttonX && Math.abs(y - upperLine) < ScreenUtils.HeightPxxToPercent(40)) {
                    draggingUpper = true;
                } else {
                    draggingUpper = false;
                }
                if (x > buttonX && Math.abs(y - lowerLine) < ScreenUtils.HeightPxxToPercent(40)) {
                    draggingLower = true;
                } else {
                    draggingLower = false;
                }
                // A touch between the lines moves the whole band, but in ACTION_MOVE a handle flag
                // takes precedence.
                if (y > upperLine && y < lowerLine) {
                    draggingMiddle = true;
                } else {
                    draggingMiddle = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:

                draggingUpper = false;
                draggingLower = false;
                draggingMiddle = false;
                invalidate();
                // Rects are rebuilt only if a line moved or an adjustment is pending; a plain tap
                // changes nothing else.
                if (startUpper != upperLine || startLower != lowerLine || pendingChange) {
                    // Lines may cross while dragging, so they are swapped back here to keep
                    // upperLine no greater than lowerLine.
                    if (upperLine > lowerLine) {
                        int temp = upperLine;
                        upperLine = lowerLine;
                        lowerLine = temp;
                    }
                    lineGap = Math.abs(lowerLine - upperLine);
                    updateBoundaryState();
                    // The commit runs first so the pending stretch is rendered with the source
                    // rects from before this gesture; updateRects then re-slices the new height at
                    // the new line positions.
                    commitChange();
                    updateRects();
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (draggingUpper) {
                    upperLine = clampY((int) y);
                } else if (draggingLower) {
                    lowerLine = clampY((int) y);
                } else if (draggingMiddle) {
                    // Both lines use the total delta from ACTION_DOWN, so rounding does not
                    // accumulate. Each line is clamped on its own, so at an edge the band shrinks:
                    // upper 500, lower 650, image bottom 700 and dy 100 give 600 and 700.
                    float dy = y - touchStartY;
                    int newUpper = startUpper + (int) dy;
                    int newLower = startLower + (int) dy;

                    upperLine = clampY(newUpper);
                    lowerLine = clampY(newLower);
                }
                // The listener fires only once the finger is more than 10 pixels from its start,
                // and it receives the last boundaryState unchanged.
                if (Math.abs(y - touchStartY) > 10) {
                    if ((draggingMiddle || draggingUpper || draggingLower) && listener != null) {
                        listener.onListener(boundaryState);
                    }
                }

                // Absolute value because the lines may be crossed mid-drag.
                lineGap = Math.abs(lowerLine - upperLine);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Limits a line to the displayed image, from the top strip's top to the lower strip's bottom;
     * both edges follow any adjustHeighten offset.
     */
    private int clampY(int y) {
        if (y < topDstRect.top) {
            y = topDstRect.top;
        } else if (y > lowerDstRect.bottom) {
            y = lowerDstRect.bottom;
        }
        return y;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (showOriginal) {
            // bounds holds the first layout of this bitmap, so the original is shown at its
            // unstretched size.
            canvas.drawBitmap(sourceBitmap, null, bounds, bitmapPaint);
        } else {
            drawMasks(canvas);
            drawHandles(canvas);
        }

    }

    public void setOnChangeLitener(HeightenView.HeightenChangeListener listener) {
        this.listener = listener;
    }

    public interface HeightenChangeListener {
        void onListener(int state);
    }

    /**
     * Also used by getOutBmp on an offscreen canvas. Zero-height strips are skipped, for example
     * when a line sits on an image edge.
     */
    private void drawMasks(Canvas canvas) {

        if (currentBitmap != null) {

                if (topDstRect.height() != 0) {
                    canvas.drawBitmap(currentBitmap, topSrcRect, topDstRect, bitmapPaint);
                }
                if (middleDstRect.height() != 0) {
                    canvas.drawBitmap(currentBitmap, middleSrcRect, middleDstRect, bitmapPaint);
                }
                if (lowerDstRect.height() != 0) {
                    canvas.drawBitmap(currentBitmap, lowerSrcRect, lowerDstRect, bitmapPaint);
                }
        }
    }

    private void drawHandles(Canvas canvas) {

        if (handleBitmap == null || uiLocked) {
            return;
        }

        // Lines may be crossed during a drag, so drawing uses the smaller and larger of the two.
        int minLine = upperLine < lowerLine ? upperLine : lowerLine;
        int maxLine = upperLine > lowerLine ? upperLine : lowerLine;

        // The tinted band appears only while a drag is in progress.
        if (draggingMiddle || draggingUpper || draggingLower) {
            canvas.drawRect(left, minLine, left + scaledWidth, maxLine, areaPaint);
        }

        // The handle is centred horizontally on the image's right edge and vertically on the top
        // line; the second handle is lineGap lower, which equals maxLine minus minLine.
        buttonX = (int) (left + scaledWidth - handleBitmap.getWidth() / 2f);
        buttonY = (int) (minLine - handleBitmap.getHeight() / 2f);

        canvas.drawLine(left, minLine, left + scaledWidth, minLine, linePaint);
        canvas.drawBitmap(handleBitmap, buttonX, buttonY, bitmapPaint);

        canvas.drawLine(left, maxLine, left + scaledWidth, maxLine, linePaint);
        canvas.drawBitmap(handleBitmap, buttonX, buttonY + lineGap, bitmapPaint);

    }

    private int srcWidth, srcHeight;
    private int scaledWidth, scaledHeight;
    private int left, top, baseHeight;
    private Bitmap handleBitmap;

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setColor(getResources().getColor(R.color.white_70));
        linePaint.setStrokeWidth(ScreenUtils.WidthPxxToPercent(2));

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setFilterBitmap(true);
        areaPaint.setColor(Color.parseColor("#26ff4595"));

        // Placeholder positions; reSetAll replaces them once a bitmap is set.
        upperLine = ScreenUtils.HeightPxxToPercent(500);
        lowerLine = upperLine + ScreenUtils.HeightPxxToPercent(150);

        topSrcRect = new Rect();
        middleSrcRect = new Rect();
        lowerSrcRect = new Rect();
        topDstRect = new Rect();
        middleDstRect = new Rect();
        lowerDstRect = new Rect();

        handleBitmap = Utils.DecodeImage(context, R.drawable.ic_heighten_adjust, 0, -1, -1, -1);
    }

    public void setBmp(Bitmap bitmap) {
        sourceBitmap = bitmap;
        bounds = null;
        computeScale();
        reSetAll();
    }

    /**
     * 计算缩放系统
     */
    private void computeScale() {
        int src4Width = ShareData.m_screenRealWidth;
        // The difference between the real and usable screen height, taken off the maximum height
        // below.
        int stasuH = ShareData.m_screenRealHeight - ShareData.m_screenHeight;

        int maxHeight = ScreenUtils.HeightPxxToPercent2(1440) - stasuH;
        availableHeight = ShareData.m_HasNotch ? (maxHeight - ShareData.m_realStatusBarHeight) : maxHeight;

        // For example, availableHeight 1200 gives useH 1000 and minHeight 100.
        float useH = (int) (availableHeight * 1.0f / (minRatio + 1));
        minHeight = 0.1f * useH;

        int useW = src4Width - handleMargin * 2;

        float scaleX = sourceBitmap.getWidth() * 1.0f / useW;
        float scaleY = sourceBitmap.getHeight() * 1.0f / useH;

        // The larger ratio fits both limits: a 2000x1000 bitmap with useW and useH of 1000 gives
        // scaleX 2 and scaleY 1, so scale 2 and a 1000x500 display.
        scale = scaleX > scaleY ? scaleX : scaleY;

        // Adding 0.5 before the cast rounds to the nearest pixel.
        scaledWidth = (int) (sourceBitmap.getWidth() / scale + 0.5);
        scaledHeight = (int) (sourceBitmap.getHeight() / scale + 0.5);
        baseHeight = scaledHeight;

    }

    /**
     * 重置所有位置
     */
    public void reSetAll() {
        // No-op until setBmp has supplied a bitmap.
        if (sourceBitmap == null)
            return;

        // Drops any committed stretch by going back to the source bitmap.
        currentBitmap = sourceBitmap;
        srcWidth = sourceBitmap.getWidth();
        srcHeight = sourceBitmap.getHeight();

        // bounds is built once per bitmap. Later resets take the first displayed height from it, which
        // undoes any stretch.
        if (bounds != null) {
            scaledHeight = bounds.height();
        }

        lineGap = ScreenUtils.HeightPxxToPercent(150);

        // Runs after lineGap and scaledHeight are set, because updateBoundaryState reads both.
        updateBoundaryState();

        left = (int) ((viewWidthField - scaledWidth) * 1.0f / 2);
        top = (int) ((viewHeight - scaledHeight) * 1.0f / 2);

        // The band is centred on the image: top 100, scaledHeight 1000 and gap 150 give lines at
        // 525 and 675.
        upperLine = (int) (top + (scaledHeight - lineGap) / 2f);
        lowerLine = upperLine + lineGap;

        if (bounds == null) {
            bounds = new Rect(left, top, scaledWidth + left, scaledHeight + top);
        }

        updateRects();

        offset = 0;
        isChange = false;
        boundaryState = HEIGHTEN_BOUNDARY_NO;
        invalidate();
    }

    private void updateBoundaryState() {
        // clampRatio is also the scale factor in adjustHeighten, so a zero gap disables adjusting.
        clampRatio = lineGap * thresholdRatio;
        if (scaledHeight - clampRatio < minHeight) {
            heightLimitFlag = 1.0f;
        } else if (scaledHeight + clampRatio > availableHeight) {
            heightLimitFlag = 2.0f;
        } else {
            heightLimitFlag = 0f;
        }
    }

    private void commitChange() {
        if (!pendingChange) return;

        pendingChange = false;
        // getOutBmp reads the old srcHeight and scaledHeight, so it must run before they are
        // updated.
        currentBitmap = getOutBmp();
        srcHeight = currentBitmap.getHeight();
        scaledHeight = (int) (scaledHeight + offset);
        offset = 0;

        updateBoundaryState();
        isChange = true;
    }

    /**
     * True when a change has been committed or an adjustment is still pending.
     */
    public boolean checkIsChange() {
        return (isChange || offset != 0);
    }

    public Bitmap getOutBmp() {

        // The offset is converted to source pixels: srcHeight 2000, scaledHeight 1000 and offset
        // 50 give a height of 2100.
        int clampHeight = (int) (srcHeight + offset * 1.0f / scaledHeight * srcHeight);

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, clampHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The destination rects are overwritten with bitmap coordinates so drawMasks draws at full
        // resolution. The top strip is copied 1:1, the middle strip is stretched by the converted
        // offset, and the lower strip is moved below it. They keep bitmap coordinates until
        // updateRects next runs.
        topDstRect.set(topSrcRect);
        middleDstRect.left = middleSrcRect.left;
        middleDstRect.right = middleSrcRect.right;
        middleDstRect.top = middleSrcRect.top;
        middleDstRect.bottom = (int) (middleSrcRect.bottom + offset * 1.0f / scaledHeight * srcHeight);
        lowerDstRect.left = lowerSrcRect.left;
        lowerDstRect.right = lowerSrcRect.right;
        lowerDstRect.top = middleDstRect.bottom;
        lowerDstRect.bottom = bitmap.getHeight();
        drawMasks(canvas);
        return bitmap;

    }

    private void updateRects() {

        int topWidth = srcWidth;
        int topHeight = (int) ((upperLine - top) * 1.0f / scaledHeight * srcHeight);
        topSrcRect.set(0, 0, topWidth, topHeight);
        // The inline assignments store the base edges that adjustHeighten offsets from.
        topDstRect.set(left, topBase = top, scaledWidth + left, upperBase = upperLine);

        int midWidth = srcWidth;
        int midTop = (int) ((upperLine - top) * 1.0f / scaledHeight * srcHeight);
        int midBottom = (int) ((lowerLine - top) * 1.0f / scaledHeight * srcHeight);
        middleSrcRect.set(0, midTop, midWidth, midBottom);
        middleDstRect.set(left, middleTopBase = upperLine, scaledWidth + left, middleBottomBase = lowerLine);

        int lowerWidth = srcWidth;
        int lowerTop = (int) ((lowerLine - top) * 1.0f / scaledHeight * srcHeight);
        int lowerHeight = srcHeight;
        lowerSrcRect.set(0, lowerTop, lowerWidth, lowerHeight);
        lowerDstRect.set(left, lowerTopBase = lowerLine, scaledWidth + left, lowerBottomBase = top + scaledHeight);

    }

    public void showOrgiBmp(boolean val) {
        showOriginal = val;
        invalidate();
    }

    // 调节高度相关
    private int topBase, middleTopBase, middleBottomBase, lowerTopBase, lowerBottomBase, upperBase;
    private Rect bounds;

    public int adjustHeighten(float dY) {
        // Zero before any boundary update or with a zero gap, which makes adjusting a no-op.
        if (clampRatio == 0) {
            return HEIGHTEN_BOUNDARY_NO;
        }
        // dY is a factor: dY 2 with clampRatio 15 gives 30 view pixels.
        dY *= clampRatio;
        // The committed scaledHeight is checked, not scaledHeight plus offset. Past the limit, dY
        // is clamped to reach it exactly, and once the state is already LOWER further pushes
        // return without redrawing.
        if (dY <= 0 && scaledHeight + dY <= minHeight) {
            dY = minHeight - scaledHeight;
            if (boundaryState == HEIGHTEN_BOUNDARY_LOWER) {
                return boundaryState;
            }
            boundaryState = HEIGHTEN_BOUNDARY_LOWER;
        } else if (dY >= 0 && scaledHeight + dY >= availableHeight) {
            dY = availableHeight - scaledHeight;
            if (boundaryState == HEIGHTEN_BOUNDARY_UPPER) {
                return boundaryState;
            }
            boundaryState = HEIGHTEN_BOUNDARY_UPPER;
        } else {
            boundaryState = HEIGHTEN_BOUNDARY_NO;
        }

        offset = dY;

        // Half of the offset goes each way, so the band grows around its centre. Integer
        // truncation means an offset of 31 moves each side by 15.
        int add = (int) (offset / 2);

        topDstRect.top = topBase - add;
        topDstRect.bottom = upperBase - add;

        middleDstRect.top = middleTopBase - add;
        middleDstRect.bottom = middleBottomBase + add;

        lowerDstRect.top = lowerTopBase + add;
        lowerDstRect.bottom = lowerBottomBase + add;

        upperLine = middleDstRect.top;
        lowerLine = middleDstRect.bottom;

        // The new top is used by updateRects after the commit.
        top = topDstRect.top;
        lineGap = lowerLine - upperLine;

        buttonX = viewWidthField - handleBitmap.getWidth() - handleMargin;
        buttonY = (int) (upperLine - handleBitmap.getHeight() / 2f);

        // The stretch is committed only on the next touch release.
        pendingChange = true;
        invalidate();
        return boundaryState;
    }

    public float checkBoundary() {
        if (HEIGHTEN_BOUNDARY_LOWER == boundaryState) {
            // Returns the dY factor that reaches the limit: minHeight 100, scaledHeight 130 and
            // clampRatio 15 give -2. Away from a boundary it returns -110.
            return ((minHeight - scaledHeight) * 1.0f / clampRatio);
        } else if (HEIGHTEN_BOUNDARY_UPPER == boundaryState) {
            return ((availableHeight - scaledHeight) * 1.0f / clampRatio);
        }
        return -110f;
    }

    public void openANM(boolean isOpen) {
        float scaleEndY;
        // A wide bitmap is scaled to fill the screen width; otherwise it is scaled to fill
        // availableHeight. isOpen passes that factor as the start and 1 as the end, and the
        // reverse otherwise.
        if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
            scaleEndY = (ShareData.m_screenRealWidth * 1.0f / scaledWidth);
        } else {
            scaleEndY = (availableHeight * 1.0f / scaledHeight);
        }
        float scaleStartY, scaleEndY2;
        if (isOpen) {
            scaleStartY = scaleEndY;
            scaleEndY2 = 1;
        } else {
            scaleStartY = 1;
            scaleEndY2 = scaleEndY;
        }
        AnimaUtils.scaleANIM(this, scaleStartY, scaleEndY2, 150, false, null);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always reports the size given to the constructor.
        setMeasuredDimension(viewWidthField, viewHeight);
    }
}
