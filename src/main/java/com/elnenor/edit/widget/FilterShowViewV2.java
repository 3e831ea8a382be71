/*
 * Draws an original bitmap with a filtered bitmap blended over it at a chosen alpha, and turns
 * touches into long-press start/end and horizontal slide callbacks. Both bitmaps share one scale
 * and offset, computed in onMeasure from the original's size, so the filtered bitmap lines up only
 * if it has the same size. Setting the filtered bitmap switches off original-only mode, and
 * fadeFilter animates its alpha down to 0. Touch handling keeps its state in fields between
 * events: a delayed task marks the long press, and movement past the slop either reports one slide
 * or cancels the press.
 */
package com.elnenor.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntRange;

import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.utils.DimensionScaler;

public class FilterShowViewV2 extends View {

    private Bitmap filterBmp;
    private Bitmap oldBmp;

    private Paint paint;
    private Matrix matrix;

    /**
     * oldOnly can become true only through setOldOnly, and only while a usable filter bitmap is
     * present.
     */
    private boolean oldOnly = true;
    /**
     * This is the paint alpha for the filter layer, from 0 to 255; the public setters take 0..100
     * and convert it.
     */
    private int filterAlpha = 255;
    private boolean disabled;

    /**
     * scale and the offsets are filled in by fitBitmaps; they stay at 1 and (0, 0) until a measure
     * sees a usable oldBmp.
     */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * The movement threshold in pixels is a scaled 40 passed through MathUtils2.distance.
     */
    private float touchSlop;
    private boolean longPressed;
    private Runnable longPressTask;
    /**
     * This is how long, in milliseconds, a finger must stay down before the long press starts.
     */
    private long longPressDelay = 600;

    private SlideListener slideListener;
    private LongPressListener longPressListener;

    public FilterShowViewV2(Context context) {
        super(context);
        init();
    }

    private void init(){
        scale = 1f;
        longPressDelay = 600;
        touchSlop = MathUtils2.distance(DimensionScaler.fitHeight1080(40),0);

        paint = new Paint();
        matrix = new Matrix();

        // A single Runnable is kept so removeCallbacks can cancel exactly the task that
        // ACTION_DOWN posted.
        longPressTask = this::onLongPressTimeout;
    }

    private void fitBitmaps(int w,int h){
        // Zero or negative sizes leave the previous transform in place.
        if (w <= 0 || h <= 0){
            return;
        }

        Bitmap bmp = oldBmp;
        if (bmp != null && !bmp.isRecycled()){
            int sw = bmp.getWidth();
            int sh = bmp.getHeight();

            // For example, a 1080×1920 view and a 3000×4000 bitmap give min(0.36, 0.48) = 0.36.
            // The bitmap is then drawn 1080×1440 with offsetX 0 and offsetY (1920 − 1440) / 2 =
            // 240.
            scale = Math.min(w * 1f/sw,h * 1f/sh);

            offsetX = (w - sw * scale)/2f;
            offsetY = (h - sh * scale)/2f;
        }

    }

    private void onAlphaAnimated(ValueAnimator animation) {
        // The animator from fadeFilter produces ints, so the cast matches, and every frame
        // triggers a redraw.
        filterAlpha = (int) animation.getAnimatedValue();
        refresh();
    }

    private void onLongPressTimeout(){
        // The flag is set before the listener runs, so later MOVE events stop checking for slides
        // until UP or CANCEL resets it.
        longPressed = true;
        if (longPressListener != null)
            longPressListener.onLongPressStart(this);
    }

    public void fadeFilter(long duration){
        // The alpha animates from its current value down to 0 over duration milliseconds. oldOnly
        // and the bitmaps are left unchanged, so the original shows through at the end.
        ValueAnimator va = ValueAnimator.ofInt(this.filterAlpha,0);
        va.setDuration(duration);
        va.addUpdateListener(this::onAlphaAnimated);
        va.start();
    }

    public Bitmap getFilterBmp() {
        return filterBmp;
    }

    public Bitmap getOldBmp() {
        return oldBmp;
    }

    public void setFilterBmpWithAlpha(Bitmap filterBmp, @IntRange(from = 0,to = 100) int filterAlpha){
        // A value of 0..100 maps to a 0..255 alpha and is truncated: 50 gives (int) 127.5 = 127,
        // and 100 gives 255.
        this.filterAlpha = (int) (255*1.0f*filterAlpha/100);
        this.filterBmp = filterBmp;
        // Passing false here turns on blended drawing as soon as this bitmap is stored.
        setOldOnly(false);
    }

    public void setOldOnly(boolean oldOnly) {

        // oldOnly is reset first, so a missing or recycled filter bitmap always leaves it false;
        // the requested value is kept only when the filter bitmap is usable.
        this.oldOnly = false;

        Bitmap filter = this.filterBmp;
        if (filter != null && !filter.isRecycled()){
            this.oldOnly = oldOnly;
        }
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The paint is reset every frame, so the filter alpha set below never carries over to the
        // original drawn on the next frame.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        matrix.reset();
        matrix.postScale(scale,scale);
        matrix.postTranslate(offsetX,offsetY);

        if (oldOnly){
            if (oldBmp != null && !oldBmp.isRecycled()){
                canvas.drawBitmap(oldBmp,matrix,paint);
            }
        }else {
            if (oldBmp != null && !oldBmp.isRecycled()) {
                canvas.drawBitmap(oldBmp, matrix, paint);
            }
            // The alpha applies only to the filter layer, because the original has already been
            // drawn at full opacity.
            paint.setAlpha(filterAlpha);
            if (filterBmp != null && !filterBmp.isRecycled()) {
                canvas.drawBitmap(filterBmp, matrix, paint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size comes from the measure specs, so oldBmp must be set before layout; setOldBmp
        // does not refit on its own.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        fitBitmaps(w,h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (disabled)
            return true;

        // A second finger cancels the pending long press, and events with more than one pointer
        // are otherwise ignored.
        if (event.getPointerCount() > 1){
            removeCallbacks(longPressTask);
        }else{
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture clears dragging and schedules the long press longPressDelay
                    // milliseconds later.
                    dragging = false;
                    downX = event.getX();
                    downY = event.getY();
                    postDelayed(longPressTask,longPressDelay);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && !longPressed){
                        float dx = Math.abs(event.getX() - downX);
                        float dy = Math.abs(event.getY() - downY);

                        // A mostly vertical move beyond the slop marks the gesture as dragging, so
                        // no slide is reported for the rest of it, and cancels the pending long
                        // press.
                        if (dy > dx){
                            float slop = MathUtils2.distance(dx,dy);
                            if (!longPressed && slop > touchSlop){
                                dragging = true;
                                removeCallbacks(longPressTask);
                            }
                        }else {
                            // For a mostly horizontal move only the x distance counts. Once past
                            // the slop it reports a single slide, leftward when x got smaller:
                            // down at 500 and a move to 430 gives −70, so slideLeft is true.
                            // Setting dragging then blocks any further slides in that gesture.
                            float slop = MathUtils2.distance(dx,0f);
                            if (!longPressed && slop > touchSlop){
                                dragging = true;
                                removeCallbacks(longPressTask);
                                if (slideListener != null && !longPressed){
                                    float distance = event.getX() - downX;
                                    slideListener.onSlide(distance < 0);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release or cancel before the timeout just cancels the task; after it, the end is
                    // reported and the flag is reset.
                    if (!longPressed){
                        removeCallbacks(longPressTask);
                    }else{
                        longPressed = false;
                        if (longPressListener != null)
                            longPressListener.onLongPressEnd(this);
                    }
                    break;
            }
        }

        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setFilterBmpAlpha(@IntRange(from = 0,to = 100) int filterAlpha) {
        // This reapplies the current filter bitmap with a new strength, which also switches off
        // original-only mode.
        setFilterBmpWithAlpha(filterBmp,filterAlpha);
    }

    public void setOldBmp(Bitmap oldBmp) {
        // This only stores the bitmap; the fit is recomputed on the next measure.
        this.oldBmp = oldBmp;
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        //如需外部设置长按监听，请调用 setOnLongPressListener 方法
    }

    public void setOnLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setOnSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * onSlide is called at most once per gesture, when a horizontal move first passes the slop.
     */
    public interface SlideListener{
        void onSlide(boolean slideLeft);
    }

    /**
     * onLongPressStart fires once the hold delay passes with no drag, and onLongPressEnd fires on
     * the next single-pointer UP or CANCEL after that.
     */
    public interface LongPressListener{
        void onLongPressStart(FilterShowViewV2 view);
        void onLongPressEnd(FilterShowViewV2 view);
    }
}
