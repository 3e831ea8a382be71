/*
 * Draws an on/off switch as a pill track with a square, round-cornered thumb whose left edge,
 * thumbX, moves between minX and maxX. updateLayout derives those limits and the rects from the
 * measured size and snaps thumbX to the side matching isOpen. It runs from onMeasure and from both
 * status setters, and onDraw depends on it having run. Dragging moves the thumb directly; release
 * or cancel animates it to a side, and isOpen changes and the listener fires only when that
 * animation ends. setSwitchStatus notifies the listener at once, while setSwitchStatusWithoutCB
 * does not.
 */
package com.elnenor.vlog.previewedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.garmevio.tianutils.DisplayUtils;

public class SlideBn extends View {

    /**
     * Shared inset used for the track, the thumb and the limits, and also as the tap tolerance in
     * onTouchEvent.
     */
    private static final int defaultPadding = DisplayUtils.toPixel(6);
    private int thumbOnColor = 0xFFFFFFFF;
    private int trackOnColor = 0xFFb8a5f2;
    private int thumbOffColor = 0xFFFFFFFF;
    private int trackOffColor = 0xFFe5e5e5;

    private int thumbX;
    private int minX;
    private int maxX;

    private Paint paint;
    private RectF trackRectF;
    private RectF thumbRectF;
    private Rect trackRect;
    private Rect thumbRect;

    private int downX;
    private int downThumbX;
    private boolean isOpen = false;

    /**
     * When false, every touch is consumed and reported through onDisabledTouch instead of moving
     * the thumb.
     */
    private boolean enabled = true;

    public interface SwitchListener {
        void onSwitchChanged(View view, boolean isSwitchOn);
        void onDisabledTouch();
    }

    private SwitchListener switchListener;

    public SlideBn(Context context) {
        super(context);

        // Placeholder until updateLayout replaces it with minX or maxX on the first measure.
        thumbX = defaultPadding;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void onAnimationValue(ValueAnimator animation) {
        thumbX = (int) animation.getAnimatedValue();
        invalidate();
    }

    public void updateLayout() {
        int measureWith = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();

        // New rect objects are allocated on every call, and onDraw dereferences trackRect, so this
        // must run before the first draw.
        trackRectF = new RectF();
        thumbRectF = new RectF();
        thumbRect = new Rect();

        trackRect = new Rect(defaultPadding / 2, 0, measureWith - defaultPadding / 2, measureHeight);

        minX = defaultPadding * 2;
        // The padding terms cancel, leaving maxX = width - height, so a 250 x 100 view gives maxX
        // 150. The thumb is a square of side height - 2 * defaultPadding, so at minX and at maxX
        // it sits 1.5 * defaultPadding from the track's left or right end.
        maxX = measureWith - (measureHeight - defaultPadding * 2) - defaultPadding * 2;

        if(isOpen) {
            thumbX = maxX;
        } else {
            thumbX = minX;
        }
    }

    public void animateTo(final boolean toOpen) {
        // Starts from the current thumbX, so a half-dragged thumb continues from where it was
        // released; the run always lasts 100 ms, whatever the distance.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(thumbX, toOpen ? maxX : minX);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();

        valueAnimator.addUpdateListener(SlideBn.this::onAnimationValue);

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires even when toOpen equals the previous state, for example after the thumb is
                // dragged and returned to the same side.
                if(toOpen) {
                    isOpen = true;
                    if(switchListener != null) {
                        switchListener.onSwitchChanged(SlideBn.this, true);
                    }
                } else {
                    isOpen = false;
                    if(switchListener != null) {
                        switchListener.onSwitchChanged(SlideBn.this, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int radius = trackRect.height() / 2;

        // draw background track
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Colors follow isOpen, which only flips when the animation ends, so during a drag or the
        // 100 ms animation the track keeps its old color.
        if(isOpen) {
            paint.setColor(trackOnColor);
        } else {
            paint.setColor(trackOffColor);
        }
        trackRectF.set(trackRect);
        canvas.drawRoundRect(trackRectF, radius, radius, paint);

        // draw thumb track
        thumbRect.set(thumbX,defaultPadding, thumbX + trackRect.height() - defaultPadding * 2, trackRect.height() - defaultPadding);
        thumbRectF.set(thumbRect);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if(isOpen) {
            paint.setColor(thumbOnColor);
        } else {
            paint.setColor(thumbOffColor);
        }
        canvas.drawRoundRect(thumbRectF, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayout();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isOpen = bundle.getBoolean("isOpen");
            // The framework's own state is unwrapped before being passed up; isOpen reaches the
            // thumb position on the next updateLayout.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with isOpen; the framework only saves state for
        // views that have an id.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isOpen", isOpen);
        return bundle;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (!enabled) {
            if (switchListener != null) {
                switchListener.onDisabledTouch();
            }
            return true;
        }

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are recorded here; only their difference from later
                // events is used.
                downX = (int)event.getRawX();
                downThumbX = thumbX;
                break;
            case MotionEvent.ACTION_MOVE:
                // The new position is the thumb position at down plus the distance the finger has
                // travelled.
                int translationX = (int)event.getRawX() - downX + downThumbX;
                if(translationX > maxX) {
                    translationX = maxX;
                }

                if(translationX < minX) {
                    translationX = minX;
                }

                // After the clamps this is false only when minX exceeds maxX, i.e. a view less
                // than 2 * defaultPadding wider than it is tall; the thumb then stays put.
                if(translationX >= minX && translationX <= maxX) {
                    thumbX = translationX;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The side is chosen against half of maxX (75 in the layout example). On release,
                // a movement shorter than defaultPadding counts as a tap that flips it; a cancel
                // only settles on the chosen side.
                int delta = (int)(event.getRawX() - downX);
                boolean turnOpen = thumbX > maxX / 2;
                if (action == MotionEvent.ACTION_UP && Math.abs(delta) < defaultPadding) {
                    turnOpen = !turnOpen;
                }
                animateTo(turnOpen);
                break;
        }
        
        return true;
    }

    /**
     * Disabling also switches the switch off, and enabling switches it on, both without the
     * callback.
     */
    public void setEnable(boolean isEnable) {
        this.enabled = isEnable;
        setSwitchStatusWithoutCB(isEnable);
    }

    public void setOnSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    /**
     * Moves the thumb instantly with no animation, and notifies the listener even if the state did
     * not change.
     */
    public void setSwitchStatus(boolean isOpen) {
        this.isOpen = isOpen;

        updateLayout();
        invalidate();

        if(switchListener != null) {
            if(isOpen) {
                switchListener.onSwitchChanged(this, true);
            } else {
                switchListener.onSwitchChanged(this, false);
            }
        }
    }

    public void setSwitchStatusWithoutCB(boolean isOpen) {
        this.isOpen = isOpen;

        updateLayout();
        invalidate();
    }
    
}
