/*
 * A progress bar view that fills a rectangle from its left edge across a fraction `rate` of its
 * width, at full height, in one paint color. Callers set the fraction through setRate, and each
 * setter that changes what is drawn calls invalidate so onDraw runs again. setData adds a fixed
 * dark background behind the fill and recolors it.
 */
package com.elnenor.album.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elnenor.utils.ScreenUtils;

/**
 * @desc 男士版进度条控件
 */
public class ManProgressBar extends View {
    private int barState = 0X01;
    private Paint paint;
    private int maxDuration;
    private int currentDuration;
    private float rate;
    /**
     * Computed once when the class loads, so every instance shares the same width.
     */
    private static final int strokeWidth = ScreenUtils.HeightPxxToPercent(5);

    public ManProgressBar(Context context) {
        super(context);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#1f2bd6"));
    }

    public ManProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResource();
    }

    /**
     * The background shows as the unfilled track and the paint color is the filled part, so this
     * call changes both.
     */
    public void setData(int color) {
        setBackgroundColor(Color.parseColor("#333333"));
        if (paint != null) {
            paint.setColor(color);
        }
    }

    public void initResource() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#1f2bd6"));
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
        invalidate();
    }

    /**
     * Treated as a fraction of the view's width, so 0 draws nothing and 1 fills the whole bar.
     */
    public void setRate(float rate) {
        this.rate = rate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, width 400 and rate 0.25 draw the rectangle from x 0 to x 100.
        canvas.drawRect(0.0F, 0.0F, getWidth() * rate, getHeight(), paint);
    }
}
