/*
 * Draws a pill-shaped progress outline: a light grey rounded-rectangle track whose corner radius
 * is half the height, then a gradient fill with the whole-number percentage centered inside. The
 * fill starts at the top center and runs clockwise along the top right straight, the right
 * semicircle, the bottom, the left semicircle and back along the top left. onMeasure derives the
 * size, straight length, perimeter, radius and gradient that onDraw reads, so it must run before
 * drawing. setProgress clamps at max and redraws. onDraw turns progress/max into a length along
 * the perimeter and picks which segments to draw by comparing that length with the segment
 * boundaries.
 */
package com.elnenor.vlog.previewedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RoundGradientProgress extends View {
    private float strokeWidth;
    private Paint progressPaint, textPaint;
    private RectF arcRect;
    private int viewWidth, viewHeight;
    private int radius;
    private int straightLength, totalLength;

    /**
     * max defaults to 100; setMax neither re-clamps the stored progress nor invalidates, so a new
     * max only shows on the next draw.
     */
    private float max = 100;
    private float progress;

    // 进度颜色
    private LinearGradient sweepGradient;
    /**
     * The two endpoint colors of the diagonal LinearGradient built in onMeasure.
     */
    private int[] gradientColors = {Color.parseColor("#dd8ffb"),Color.parseColor("#8de0fc")};

    // 字体
    private Rect textBounds = new Rect();
    private int textX, textY;
    private String text;

    public RoundGradientProgress(Context context) {
        this(context, null);
    }

    public RoundGradientProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundGradientProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#b8a5f2"));
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(sp2px(14));
        textPaint.setFakeBoldText(true);

        arcRect = new RectF();
        strokeWidth = dp2px(3);
    }

    /**
     * dp转px
     */
    private int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 2.75 is
        // 8.25, which gives 8.
        return (int)(dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp转px
     */
    private int sp2px(int sp) {
        return (int)(sp * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Only the upper bound is clamped; a negative value is stored, and onDraw then stops after
        // drawing the grey track.
        this.progress = progress > max ? max : progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Every fill branch clears the shader at its end, so this color reaches the track instead
        // of being overridden by a leftover gradient.
        progressPaint.setColor(Color.parseColor("#f7f7f7"));
        // Insetting by half the stroke keeps the whole stroke inside the view, because strokes are
        // centered on their path.
        arcRect.set(strokeWidth/2,strokeWidth/2,viewWidth - strokeWidth/2,viewHeight - strokeWidth/2);
        canvas.drawRoundRect(arcRect, radius, radius, progressPaint);

        if (progress <= 0) return;

        // 绘制进度文本
        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        // The cast truncates, so 99.9 shows as 99%.
        text = (int)progress+"%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textX = (viewWidth - textBounds.width()) / 2;
        // Shifts the baseline so the text's ascent-to-descent box is centered on viewHeight / 2.
        textY = (int)((textMetrics.descent - textMetrics.ascent) / 2 - textMetrics.descent + viewHeight / 2);
        canvas.drawText(text, textX, textY, textPaint);

        // 绘制进度
        float percent = progress / max;
        // Worked example for a 300 x 100 view: straightLength is 200 and totalLength is (int)(400
        // + 314.16) = 714, so the branch limits below are 100, 257, 457 and 614. Progress 50 gives
        // fillLength 357, which lands in the bottom-straight branch.
        int fillLength = (int)(totalLength * percent + 0.5);
        float finalStrokeWidth = strokeWidth / 2;

        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setShader(sweepGradient);

        // Covers only part of the top right straight: a bar strokeWidth tall that grows right from
        // the horizontal center.
        if (fillLength <= straightLength / 2) {
            arcRect.set(viewWidth / 2.0f + finalStrokeWidth / 2, 0, viewWidth / 2.0f + fillLength - finalStrokeWidth / 2, strokeWidth);
            canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);
            progressPaint.setShader(null);
            return;
        }

        if (fillLength <= totalLength / 2 - straightLength / 2) {
            arcRect.set(viewWidth / 2.0f + finalStrokeWidth / 2, 0, viewWidth / 2.0f + straightLength / 2.0f + strokeWidth, strokeWidth);
            canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);

            // One full circle takes totalLength - 2 * straightLength (the truncated pi times
            // height), so half of it maps to 180 degrees. In the example, progress 25 gives
            // fillLength 179 and a sweep of (179 - 100) * 360 / 314, about 90.6 degrees, starting
            // at -90 (the top) and running clockwise.
            float sweepAngle = (fillLength - straightLength / 2) * 360 * 1.0f / (totalLength - straightLength * 2);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            // The right semicircle's bounds are the rightmost square, viewHeight wide, inset by
            // half the stroke.
            arcRect.set(viewWidth - viewHeight + strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
            canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);
            progressPaint.setShader(null);
            return;
        }

        if (fillLength <= totalLength / 2 + straightLength / 2) {
            arcRect.set(viewWidth / 2.0f + finalStrokeWidth / 2, 0, viewWidth / 2.0f + straightLength / 2.0f + strokeWidth, strokeWidth);
            canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);

            // Distance already covered along the bottom, measured leftward from where the right
            // arc ends at viewWidth - radius. In the example, fillLength 357 gives 100, so the bar
            // reaches the bottom center at x 150.
            int rightWidth = fillLength - (totalLength / 2 - straightLength / 2);
            arcRect.set(viewWidth - radius - rightWidth + finalStrokeWidth / 2, viewHeight - strokeWidth, viewWidth - radius + strokeWidth, viewHeight);
            canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);

            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            arcRect.set(viewWidth - viewHeight + strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
            canvas.drawArc(arcRect, -90, 180, false, progressPaint);
            progressPaint.setShader(null);
            return;
        }

        if (fillLength <= totalLength - straightLength / 2) {
            arcRect.set(viewWidth / 2.0f + finalStrokeWidth / 2, 0, viewWidth / 2.0f + straightLength / 2.0f + strokeWidth, strokeWidth);
            canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);

            // The bottom straight is now full: it spans radius to viewWidth - radius, with a
            // strokeWidth overlap at each end.
            arcRect.set(radius - strokeWidth, viewHeight - strokeWidth, viewWidth - radius + strokeWidth, viewHeight);
            canvas.drawRect(arcRect, progressPaint);

            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            arcRect.set(viewWidth - viewHeight + strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
            canvas.drawArc(arcRect, -90, 180, false, progressPaint);

            // leftLength - straightLength / 2 is the distance past the end of the bottom straight,
            // i.e. into the left arc, which starts at 90 degrees (the bottom) and sweeps clockwise
            // up the left side.
            int leftLength = fillLength - totalLength / 2;
            float sweepAngle = (leftLength - straightLength / 2) * 360 * 1.0f / (totalLength - straightLength * 2);
            arcRect.set(strokeWidth / 2, strokeWidth / 2, viewHeight - strokeWidth / 2, viewHeight - strokeWidth / 2);
            canvas.drawArc(arcRect, 90, sweepAngle, false, progressPaint);
            progressPaint.setShader(null);
            return;
        }

        // Final stretch: every other segment is full, and the top left straight grows rightward
        // from x = radius toward the start point.
        arcRect.set(viewWidth / 2, 0, viewWidth / 2.0f + straightLength / 2.0f + strokeWidth, strokeWidth);
        canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);

        arcRect.set(radius - strokeWidth, viewHeight - strokeWidth, viewWidth - radius + strokeWidth, viewHeight);
        canvas.drawRect(arcRect, progressPaint);

        // In the example, 100% gives fillLength 714 and rightLength 100, so the bar ends at radius
        // + 100 = 150, the top center where the fill began.
        int rightLength = fillLength - (totalLength - straightLength / 2);
        arcRect.set(radius - strokeWidth, 0, radius + rightLength + strokeWidth, strokeWidth);
        canvas.drawRoundRect(arcRect, finalStrokeWidth, finalStrokeWidth, progressPaint);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        arcRect.set(viewWidth - viewHeight + strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);
        canvas.drawArc(arcRect, -90, 180, false, progressPaint);

        arcRect.set(strokeWidth / 2, strokeWidth / 2, viewHeight - strokeWidth / 2, viewHeight - strokeWidth / 2);
        canvas.drawArc(arcRect, 90, 180, false, progressPaint);
        progressPaint.setShader(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int giveWidth = MeasureSpec.getSize(widthMeasureSpec);
        int giveHeight = MeasureSpec.getSize(heightMeasureSpec);

        viewWidth = giveWidth;
        // The height is capped at the width, so the view is never taller than wide; viewWidth <=
        // viewHeight below only holds for a square, which has no straight parts.
        if (viewWidth <= giveHeight) {
            viewHeight = viewWidth;
        } else {
            viewHeight = giveHeight;
        }

        setMeasuredDimension(viewWidth, viewHeight);

        if (viewWidth <= viewHeight) {
            straightLength = 0;
            totalLength = (int)(Math.PI * viewHeight);
        } else {
            straightLength = viewWidth - viewHeight;
            // Perimeter of the pill shape: two straights plus one full circle of diameter
            // viewHeight, truncated to int.
            totalLength = (int)(straightLength * 2 + Math.PI * viewHeight);
        }
        // Rebuilt on each measure so that the diagonal gradient spans the current size.
        sweepGradient = new LinearGradient(0,0,viewWidth,viewHeight, gradientColors,null, Shader.TileMode.MIRROR);
        radius = viewHeight / 2;
    }
}
