/*
 * Draws a filled bar in one theme color that slides horizontally as a progress value moves from 0
 * to 1. By default the bar is half the view wide and its left edge sits at half the width times
 * progress. After init(float, float, int) is given a positive width, the bar instead moves between
 * two given x positions at that width. setProgress stores the value and redraws, and a global
 * layout listener registered while attached recomputes the offset from the stored progress.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elnenor.camera21.R;

public class TabIndicator extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    private Paint paint;
    private int color;
    private int viewWidth;
    private int viewHeight;
    private float progress;
    /**
     * Left edge of the half-width bar in pixels, derived from progress; onSizeChanged zeroes it
     * until the next recompute.
     */
    private int offsetX;
    private float tabX0;
    private float tabX1;
    /**
     * Stays 0 until init(float, float, int) sets it; at 0 or below onDraw uses the half-width bar.
     */
    private int tabWidth;

    public TabIndicator(Context context) {
        super(context);
        init();
    }


    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        color = getResources().getColor(R.color.camera_21_main_color);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        offsetX = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        if (tabWidth > 0) {
            // Linear interpolation, e.g. tabX0 100, tabX1 300, progress 0.25 gives left 150.
            float left = tabX0 + (tabX1 - tabX0) * progress;
            canvas.drawRect(left, 0, left + tabWidth, viewHeight, paint);
            return;
        }
        // E.g. viewWidth 400 and progress 0.5 give offsetX 100, so the bar spans 100 to 300.
        canvas.drawRect(offsetX, 0, offsetX + viewWidth / 2, viewHeight, paint);
    }


    public void setProgress(@FloatRange(from = 0, to = 1) float progress) {
        this.progress = progress;
        // viewWidth / 2 is integer division before the multiply, and the cast truncates, so 401
        // wide at 0.5 gives 100.
        offsetX = (int) (viewWidth / 2 * progress);
        invalidate();
    }

    /**
     * Follows two tabs instead of the two halves: a bar tabWidth wide that moves from x0 at progress
     * 0 to x1 at progress 1.
     */
    public void init(float x0, float x1, int tabWidth) {
        this.tabX0 = x0;
        this.tabX1 = x1;
        this.tabWidth = tabWidth;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }


    @Override
    public void onGlobalLayout() {
        // Re-derives the offset with the current width, so a size change after setProgress still
        // places the bar correctly.
        offsetX = (int) (viewWidth / 2 * progress);
        invalidate();
    }
}
