package com.elnenor.vlog.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A ring progress drawable: a track circle and an arc from startAngle covering the progress range
 * (0..1). Indeterminate, it spins a quarter arc.
 */
public class CircularProgressDrawable2 extends Drawable implements Animatable {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float radius;
    private float startAngle = -90;
    private float rangeStart, rangeEnd;
    private boolean indeterminate;
    private boolean trackEnabled;
    private int style;
    private float spin;
    private ValueAnimator animator;

    public CircularProgressDrawable2(Context context) {
        arcPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    public void setStyle(int style) { this.style = style; invalidateSelf(); }
    public void setIndeterminate(boolean indeterminate) { this.indeterminate = indeterminate; invalidateSelf(); }
    public void setRadius(float radius) { this.radius = radius; invalidateSelf(); }
    public void setStrokeWidth(float w) { arcPaint.setStrokeWidth(w); invalidateSelf(); }
    public void setStrokeCap(Paint.Cap cap) { arcPaint.setStrokeCap(cap); invalidateSelf(); }
    public void setProgressColor(int color) { arcPaint.setColor(color); invalidateSelf(); }
    public void setStartAngle(float angle) { this.startAngle = angle; invalidateSelf(); }
    public void setTrackEnabled(boolean enabled) { this.trackEnabled = enabled; invalidateSelf(); }
    public void setTrackStrokeCap(Paint.Cap cap) { trackPaint.setStrokeCap(cap); invalidateSelf(); }
    public void setTrackStrokeWidth(float w) { trackPaint.setStrokeWidth(w); invalidateSelf(); }
    public void setTrackColor(int color) { trackPaint.setColor(color); invalidateSelf(); }

    /** The arc covers start..end of the circle (0..1). */
    public void setProgressRange(float start, float end) {
        rangeStart = Math.max(0f, Math.min(1f, start));
        rangeEnd = Math.max(rangeStart, Math.min(1f, end));
        invalidateSelf();
    }

    public float getProgress() {
        return rangeEnd - rangeStart;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(2 * radius + arcPaint.getStrokeWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = radius > 0 ? radius : Math.min(b.width(), b.height()) / 2f - arcPaint.getStrokeWidth();
        oval.set(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r);
        if (trackEnabled) canvas.drawOval(oval, trackPaint);
        if (indeterminate) {
            canvas.drawArc(oval, startAngle + spin, 90, false, arcPaint);
        } else if (rangeEnd > rangeStart) {
            canvas.drawArc(oval, startAngle + 360 * rangeStart, 360 * (rangeEnd - rangeStart), false, arcPaint);
        }
    }

    @Override
    public void start() {
        if (!indeterminate || isRunning()) return;
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            spin = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        trackPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
