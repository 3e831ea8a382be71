/*
 * Custom view that draws a flat horizontal progress bar: it fills a background rectangle over the
 * whole view, then a second rectangle from the left edge whose width is the view width times a
 * stored fraction. Callers set the fraction in one of two ways: setProgress takes it directly and
 * clamps it to 0..1, and setProgressRatio takes it as a ratio. Both repaint via invalidate. The
 * two color setters only store colors, so a new color shows on the next draw.
 */
package com.elnenor.socialitylib.publish.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class HorizontalProgressBar extends View {
    private int backgroundColor = Color.TRANSPARENT;
    private int arcColor = 0xFF96A8D0;
    private float strokeWidth = 10;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float progressWidth = 0;
    private float progress = 0;
    Paint paint;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        //设置抗锯齿
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    public void setProgressRatio(float num, float total) {
        // Float division with no clamping, unlike setProgress; e.g. num 3 and total 13 gives about
        // 0.23, so the filled part covers 23% of the width.
        progress = num / total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        // Recomputed from the current size on every draw, so a resize or a new progress value
        // needs no separate bookkeeping.
        progressWidth = viewWidth * progress;
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        paint.setColor(arcColor);
        canvas.drawRect(0, 0, progressWidth, viewHeight, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置圆弧背景色，默认透明
     */
    public void setArcBackgroudColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * 设置圆弧颜色
     */
    public void setArcColor(int color) {
        this.arcColor = color;
    }


    /**
     * 设置进度，范围0到1
     */
    public void setProgress(float progress) {
        if (progress > 1) {
            progress = 1;
        }
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        invalidate();
    }

}
