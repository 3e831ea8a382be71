/*
 * A View that strokes a circular progress ring. setPercent turns a 0–1 fraction into a sweep angle
 * and invalidates the view. onDraw then draws the arc clockwise from the top, inset by the stroke
 * width. The paint is configured once in initPaint, which every constructor calls.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.dialog.ViewUtils;

public class RecordProgressView extends View {
    /**
     * Field initializers run after the View super constructor, so resources are available here,
     * and before initPaint reads color.
     */
    int color = getResources().getColor(ColorRes2.record_progress);
    Paint paint = new Paint();
    float sweepAngle = 0;
    int strokeWidth = 10;

    public RecordProgressView(Context context) {
        super(context);
        initPaint();
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RecordProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(color);
        paint.setAntiAlias(true);

        paint.setStrokeCap(Paint.Cap.ROUND);
        // Replaces the default of 10 with a width scaled to the screen, before it is applied to
        // the paint.
        strokeWidth = ViewUtils.scaleToScreenWidth(8);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke lies outside the path, so insetting by the full width keeps the round
        // caps from being clipped. -90 starts the arc at 12 o'clock. For example, progress 0.25
        // gives 90°, a quarter ring from top to right.
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth), -90, sweepAngle, false, paint);
    }

    /**
     * progress 0.0f - 1.0f
     */
    public void setPercent(float progress) {
        // The input is not clamped, so values outside 0–1 go straight into the sweep angle.
        sweepAngle = 360 * progress;
        invalidate();
    }
}
