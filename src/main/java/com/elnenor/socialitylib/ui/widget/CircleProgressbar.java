/*
 * Draws a faint full-circle track and, over it, a coloured arc that starts at twelve o'clock and
 * sweeps clockwise by progress/max of 360 degrees. The two modes share the progress and max
 * fields. setProgress(value, type) takes its first value as max, so later, smaller values shrink
 * the arc. setProgressWithAnimation resets max to 100 and animates progress from its current
 * value. onDraw reads both fields on each frame, so whichever mode wrote last decides the ring.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress: a percentage (clip loading, setProgressWithAnimation) or a countdown
 * whose first value is the full ring (chat reply time, setProgress(seconds, type)).
 */
public class CircleProgressbar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float max = 100f;
    private float progress;
    /**
     * Becomes true on the first setProgress(value, type) and nothing in this class sets it back;
     * after that, only a value above max replaces max.
     */
    private boolean countdownStarted;
    private ValueAnimator animator;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke is 3dp in pixels, e.g. 6px at density 2; both paints use it so the arc lies
        // exactly on the track.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF7B5CE0);
    }

    public void setMax(int max) {
        // At least 1, so the division by max in onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    /**
     * Countdown: the first value given is the full ring; type 0 is the normal chat colour, any
     * other type the warning colour.
     */
    public void setProgress(int value, int type) {
        // Trace: first call 30 gives max 30, a full ring; then 15 gives 180 degrees; a later 45 is
        // above max, so max becomes 45 and the ring is full again.
        if (!countdownStarted || value > max) {
            countdownStarted = true;
            max = Math.max(1, value);
        }
        progressPaint.setColor(type == 0 ? 0xFF7B5CE0 : 0xFFE53935);
        // Negative values draw an empty ring rather than a backwards arc.
        progress = Math.max(0, value);
        invalidate();
    }

    /** Percent (0-100), eased over 300 ms. */
    public void setProgressWithAnimation(int percent) {
        // Cancel the running animation first, so two animators never write progress in turn.
        if (animator != null) animator.cancel();
        // Back to the percent scale even after a countdown; countdownStarted is left as it is.
        max = 100f;
        // Starts from the current progress so the ring moves on from where it stands; the target
        // is clamped, e.g. 150 becomes 100.
        animator = ValueAnimator.ofFloat(progress, Math.max(0, Math.min(100, percent)));
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the stroke, which is centred on the oval's edge, stays
        // inside the padded bounds.
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is the top; e.g. progress 25 with max 100 sweeps 90 degrees, to three
        // o'clock.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
