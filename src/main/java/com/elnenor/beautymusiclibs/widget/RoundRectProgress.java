/*
 * Draws a translucent white rectangle outline with a solid white stroke over it, covering progress
 * percent of the perimeter. The stroke starts at the top centre and runs clockwise. onSizeChanged
 * builds the outline path, measures its length and creates segmentPath, so onDraw depends on it
 * having run first. Each draw extracts the first progress/100 of the measured length. For example,
 * with w 200, h 100 and stroke 2, the perimeter is 2 × (198 + 98) = 592. Progress 50 then gives
 * 296, which ends at the bottom centre.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.View;

import com.elnenor.utils.DimenUtils;

public class RoundRectProgress extends View {
    private RectF rect = new RectF();
    private int strokeWidth = DimenUtils.toPx(2);
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint;
    private float progress;
    private int centerX;
    private int centerY;
    private int roundRadius;

    private Path roundRectPath;
    private PathMeasure pathMeasure;
    private float pathLength;
    private Path segmentPath;

    public RoundRectProgress(Context context) {
        super(context);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(0xffffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0x4dffffff);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);

        roundRadius = DimenUtils.toPx(33);
        pathMeasure = new PathMeasure();
        roundRectPath = new Path();
    }

    private void buildRoundRectPath(int w, int h) {
        roundRectPath.reset();
        // Every point is inset by half the stroke width, so the whole stroke stays inside the
        // view.
        roundRectPath.moveTo(centerX, strokeWidth / 2f);
        roundRectPath.lineTo(w - strokeWidth / 2f, strokeWidth / 2f);
        roundRectPath.lineTo(w - strokeWidth / 2f, h - strokeWidth / 2f);
        roundRectPath.lineTo(strokeWidth / 2f, h - strokeWidth / 2f);
        roundRectPath.lineTo(strokeWidth / 2f, strokeWidth / 2f);
        // Closing returns to the top centre, which adds the left half of the top edge as the last
        // stretch.
        roundRectPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The background uses the same inset bounds as a plain, unrounded rectangle.
        canvas.drawRect(rect, backgroundPaint);
        segmentPath.reset();
        // progress is not clamped. PathMeasure.getSegment pins the distance to 0..length, so
        // values over 100 draw the full outline and values of 0 or below draw nothing.
        float distance = progress / 100f * pathLength;
        // Passing true starts the segment with a moveTo, so it begins exactly at the path's
        // starting point.
        pathMeasure.getSegment(0, distance, segmentPath, true);
        canvas.drawPath(segmentPath, progressPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = (int) (w / 2f);
        centerY = (int) (h / 2f);
        rect.left = strokeWidth / 2f;
        rect.top = strokeWidth / 2f;
        rect.right = w - strokeWidth / 2f;
        rect.bottom = h - strokeWidth / 2f;
        buildRoundRectPath(w, h);
        pathMeasure.setPath(roundRectPath, true);
        pathLength = pathMeasure.getLength();
        // Created only here, so onDraw must not run before the first size change.
        segmentPath = new Path();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
