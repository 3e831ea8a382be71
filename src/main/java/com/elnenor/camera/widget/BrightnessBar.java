/*
 * Draws and drives a vertical drag slider for a signed whole-number level, sized by the
 * constructor's width and height rather than by measure specs. Touches right of a left margin move
 * a thumb bitmap along a vertical line. setProgress clamps the finger position, maps its distance
 * from the middle to a value between -maxValue and +maxValue, recolors, refreshes the label,
 * notifies the listener and redraws. While dragging, the number is drawn beside the thumb. On
 * release the bar fades out after a delay and turns GONE. A zero value snaps the thumb to the
 * middle in the highlight color.
 */
package com.elnenor.camera.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.camera21.R;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.DimensionScaler;

//亮度条
public class BrightnessBar extends View
{
    public Context context;
    private Paint linePaint;
    private Bitmap thumbBitmap;
    private Paint bitmapPaint;
    private Paint textPaint;
    /**
     * Top-left corner where the thumb bitmap is drawn; bitmapX is fixed after initPaints, and
     * bitmapY follows the finger.
     */
    public float bitmapX;
    public float bitmapY;
    private float lineStartX;
    private float lineStartY;
    private float lineEndX;
    private float lineEndY;
    public int viewWidth;
    public int viewHeight;
    private int shadowRadius;
    public int value;
    public String valueText;
    private ProgressListener progressListener;
    private int sideMargin = DimensionScaler.fitHeight1920Ratio(200);
    private float textX;
    private float textY;
    /**
     * Length of the travel line, equal to the view height minus one thumb height.
     */
    private int trackOffset;

    private int maxValue = 12;
    private int minValue = -12;

    /**
     * While true, onDraw also paints the value text next to the thumb.
     */
    public boolean dragging = false;

    /**
     * Id of the pointer that started the drag; -1 when no drag is active.
     */
    private int activePointerId = -1;
    ObjectAnimator hideAnimator;


    public BrightnessBar(Context context, int width, int height)
    {
        super(context);
        this.context = context;
        viewWidth = width;
        viewHeight = height;
        initPaints();
    }

    /**
     * The thumb is decoded and scaled first because every position below depends on its size.
     * textPaint gets its size before updateValueText runs, because textX comes from measureText.
     */
    private void initPaints(){
        FileUtils2.prepareView(this);
        thumbBitmap = Utils.DecodeImage(context,R.drawable.ic_brightness,0,-1,-1,-1);
        thumbBitmap = BitmapUtils.scaleBitmap(thumbBitmap, DimensionScaler.fitHeight1080(83), DimensionScaler.fitHeight1920Ratio(83), -1, 0, Bitmap.Config.ARGB_8888);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Centers the thumb in the area right of sideMargin. For example, width 600 with a 200
        // margin gives a center x of 200 + 200 = 400, minus half the thumb width.
        bitmapX = sideMargin + (viewWidth - sideMargin) / 2f - thumbBitmap.getWidth() / 2f;
        bitmapY = viewHeight / 2f - thumbBitmap.getHeight() / 2f;

        shadowRadius = DimensionScaler.fitHeight1080(3);
        trackOffset = viewHeight - thumbBitmap.getHeight();

        lineStartX = sideMargin+(viewWidth - sideMargin) / 2.0f;
        lineStartY = thumbBitmap.getHeight() / 2f;
        lineEndX = lineStartX;
        // The line runs from half a thumb height to viewHeight minus half a thumb height, the same
        // range setProgress allows for the thumb center.
        lineEndY = lineStartY + trackOffset;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_20));
        linePaint.setStrokeWidth(shadowRadius);

        textPaint = new Paint();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextSize(size);
        textPaint.setColor(0xffffffff);
        textPaint.setShadowLayer(shadowRadius, 0, 0, getResources().getColor(R.color.black_20));
        updateValueText();
    }

    /**
     * Positive values get a leading plus; zero and negatives use plain concatenation, giving "0"
     * or "-3".
     */
    private String updateValueText(){
        if(value > 0){
            valueText = "+" + value;
        }
        else{
            valueText = value + "";
        }
        // Right-aligns the label: its right edge stays at fitHeight1080(200) - fitHeight1080(94),
        // whatever the text width.
        textX = DimensionScaler.fitHeight1080(200) - DimensionScaler.fitHeight1080(94) - textPaint.measureText(valueText);
        return valueText;
    }


    public interface ProgressListener
    {
        /**
         * The call in setProgress always passes 0 as the second argument.
         */
        void onProgressChanged(int progress, int lenth);
    }

    /**
     * moveY is a y position within the view; it is clamped so the thumb center never leaves the
     * line.
     */
    private void setProgress(float moveY)
    {
        dragging = true;
        if(moveY < thumbBitmap.getHeight() / 2f){
            moveY = thumbBitmap.getHeight() / 2f;
        }
        else if(moveY > viewHeight - thumbBitmap.getHeight() / 2f){
            moveY = viewHeight - thumbBitmap.getHeight() / 2f;
        }
        bitmapY = moveY - thumbBitmap.getHeight() / 2f;
        float centerY = viewHeight / 2f - thumbBitmap.getHeight() / 2f;
        float delY = viewHeight / 2f - moveY;
        // 上正下负，按离中心的距离映射到 maxValue
        value = (int)(Math.round(Math.abs(delY / centerY * maxValue)) * Math.abs(delY) / delY);
        setActiveColor(value);
        updateValueText();
        if (this.progressListener != null)
        {
            this.progressListener.onProgressChanged(this.value, 0);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure specs are ignored; the view always takes the size given to the constructor.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float drawY;
        // At zero the thumb is drawn centered regardless of bitmapY, so it snaps to the middle.
        if(value != 0){
            drawY = bitmapY;
        }
        else{
            drawY = (viewHeight - thumbBitmap.getHeight())/2f;
        }
        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
        canvas.drawBitmap(thumbBitmap, bitmapX, drawY, bitmapPaint);
        if (dragging)
        {

            // Adds half the text size to the thumb's center y so the text baseline sits roughly
            // centered on the thumb.
            textY = drawY + thumbBitmap.getHeight() / 2f + textPaint.getTextSize() / 2f;
            canvas.drawText(valueText, textX, textY, textPaint);
        }
    }

    public void applyVisibility(int mode)
    {
        if(mode == VISIBLE){
            // Passing any non-zero value resets the white colors, clearing a zero-state highlight
            // left from before the bar was hidden.
            setActiveColor(1);
            invalidate();
        }

        setVisibility(mode);
    }

    public void startHideAnimation(){
        dragging = false;
        cancelHideAnimation();
        // After a 1500 ms delay, fades alpha from 1 to 0 over 500 ms. If AnimatorUtils returns
        // null, no fade runs and the bar stays visible.
        hideAnimator = AnimatorUtils.AlphaANIM(this,  new float[] {1,0});
        if(hideAnimator != null){
            hideAnimator.setDuration(500);
            hideAnimator.setStartDelay(1500);
            hideAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    applyVisibility(View.GONE);
                    // Alpha returns to 1 after hiding so the bar is opaque the next time it is
                    // made visible.
                    setAlpha(1.0f);
                }

                @Override
                public void onAnimationStart(Animator animation)
                {
                    super.onAnimationStart(animation);
                }
            });
            hideAnimator.start();
        }
    }

    public void setActiveColor(int value){
        if(value == 0){
            linePaint.setColor(0xffffe500);
            textPaint.setColor(0xffffe500);
            // SRC_IN keeps the thumb's shape from its alpha and replaces its color with the
            // highlight.
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(0xffffe500, PorterDuff.Mode.SRC_IN));
        }else{
            linePaint.setColor(0xffffffff);
            textPaint.setColor(0xffffffff);
            bitmapPaint.setColorFilter(null);
        }
    }

    public void cancelHideAnimation(){
        if(hideAnimator != null){
            // Listeners are removed before cancel because Animator.cancel also fires
            // onAnimationEnd, which would otherwise hide the bar.
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
            hideAnimator = null;
        }
        setAlpha(1.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float y = event.getY();

        float x = event.getX();
        // The exception lets an UP or CANCEL inside the margin still end a drag that is in
        // progress.
        if(x < sideMargin && !(dragging && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))){
            // Apart from the end of a drag, touches in the leftmost half of the margin return false
            // and pass on. The rest of the margin is consumed without moving the thumb.
            return  x > sideMargin /2 ? true : false;
        }
        // getAction is not masked, so secondary-pointer actions carry index bits, match no case
        // and are simply consumed.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Detaches any listener from a legacy view Animation so it cannot act after the
                // new touch begins.
                if(getAnimation() != null){
                    getAnimation().setAnimationListener(null);
                }
                cancelHideAnimation();
                dragging = true;
                activePointerId = event.getPointerId(0);
                this.setProgress(y);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // The move only counts while the pointer at index 0 is the one that started the
                // drag.
                if (event.getPointerId(0) == this.activePointerId)
                {
                    this.setProgress(y);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            {
                dragging = false;
                invalidate();
                startHideAnimation();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                activePointerId = -1;
                dragging = false;
                invalidate();
                startHideAnimation();
                break;
            }
        }
        return true;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public void setMax(int max)
    {
        this.maxValue = max;
    }

    public void setMin(int min)
    {
        this.minValue = min;
    }

    public float getProgress()
    {
        return this.value;
    }

    public void setDy(float dy)
    {
        // Moves the thumb by dy pixels from its current center, through the same clamping, mapping
        // and notification path as a touch.
        setProgress(bitmapY + thumbBitmap.getHeight() / 2f + dy);
    }

    public void setOnProgressListener(ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

}
