/*
 * Draws an on/off switch from a track view and an image thumb that slides along translationX over
 * 200 ms. A tap on the track, or a horizontal drag longer than half the track width, flips checked
 * and starts animateToOn or animateToOff. The track consumes its own touch events and calls
 * onClick itself on a tap. A listener, accepted only as a SwitchChangeAdapter, hears onAnimated
 * and onSwitched after the slide ends.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

public class SwitchView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    Context context;
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout track;
    ImageView thumb;
    int matchParent = -1;
    int wrapContent = -2;
    OnSwitchChangeListener listener;
    /**
     * checked is flipped before an animation starts, so it already holds the new state during the
     * slide.
     */
    boolean checked = false;
    /**
     * dragging blocks further drag toggles until the finger lifts; clicked stays true only while
     * the finger has moved no more than 10 pixels from downX.
     */
    boolean dragging = false;
    float downX;
    boolean clicked = false;

    /**
     * Empty implementations, so callers override only what they need; it is the only type the
     * setter takes, since OnSwitchChangeListener is private.
     */
    public abstract static class SwitchChangeAdapter implements OnSwitchChangeListener {
        @Override
        public void onAnimated(boolean onOrOff) {

        }

        @Override
        public void onSwitched(boolean onOrOff, SwitchView view) {
        }
    }

    private interface OnSwitchChangeListener {
        public void onSwitched(boolean onOrOff, SwitchView view);

        public void onAnimated(boolean onOrOff);
    }

    public SwitchView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);

    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        track = new RelativeLayout(context);
        track.setBackgroundResource(DrawableIds.switch_track_off);
        track.setOnClickListener(this);
        track.setOnTouchListener(this);
        // Track size and offset are scaled to screen width, like the slide distance in
        // animateToOn.
        layoutParams = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(80), ViewUtils.scaleToScreenWidth(47));
        layoutParams.addRule(CENTER_IN_PARENT);
        layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(13);
        addView(track, layoutParams);
        thumb = new ImageView(context);
        thumb.setImageResource(DrawableIds.switch_thumb);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(13); // from the track's start, so it slides within the track
        addView(thumb, layoutParams);
    }

    /**
     * When onOrOff is false, this method turns checked off itself. When it is true, the caller has
     * already flipped it and the listener is told at the end. The track turns off only after the
     * slide, while animateToOn sets it at the start.
     */
    public void animateToOff(final boolean onOrOff) {
        if (!onOrOff) {
            checked = false;
        }
        // Starts at the thumb's current offset.
        Animator animator = ObjectAnimator.ofFloat(thumb, "translationX", thumb.getTranslationX(), 0);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null && onOrOff) {
                    listener.onAnimated(false);
                    listener.onSwitched(false, SwitchView.this);
                }
                // checked is read when the slide ends, so a toggle back on during the 200 ms
                // leaves the on track in place.
                if (!checked) {
                    track.setBackgroundResource(DrawableIds.switch_track_off);
                }
                super.onAnimationEnd(animation);
            }
        });

    }

    /**
     * Sets the on track at once and slides from 0 to the scaled 32, always starting at 0 whatever
     * the current offset; the listener is told only when onOrOff is true.
     */
    public void animateToOn(final boolean onOrOff) {
        track.setBackgroundResource(DrawableIds.switch_track_on);
        Animator animator = ObjectAnimator.ofFloat(thumb, "translationX", 0, ViewUtils.scaleToScreenWidth(32));
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null && onOrOff) {
                    listener.onAnimated(true);
                    listener.onSwitched(true, SwitchView.this);
                }
                super.onAnimationEnd(animation);
            }
        });
    }


    public boolean getSwitchState() {
        return checked;
    }

    @Override
    public void onClick(View view) {
        if (view == track) {
            // The assignment flips checked and the branch tests the new value, so true animates on
            // and false animates off.
            if (checked = !checked) {
                animateToOn(true);
            } else {
                animateToOff(true);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the switch's parent from intercepting the move events that make up a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                clicked = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(event.getX() - downX) > 10f) {
                        clicked = false;
                    }
                    // A drag further than half the track's width toggles once: rightward only from
                    // off, leftward only from on. In the leftward case the assignment makes
                    // checked false and animateToOff runs.
                    if (event.getX() - downX > v.getWidth() * 1f / 2f) {
                        dragging = true;
                        if (!checked) {
                            if (checked = !checked) {
                                animateToOn(true);
                            }
                        }
                    } else if (event.getX() - downX < -v.getWidth() * 1f / 2f) {
                        dragging = true;
                        if (checked) {
                            if (checked = !checked) {
                                animateToOn(true);
                            } else {
                                animateToOff(true);
                            }
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (clicked) {
                    onClick(v);
                }
                break;
        }
        // Consuming every event keeps View's own click detection from running, so taps reach
        // onClick only through the ACTION_UP branch.
        return true;
    }

    public void setOnSwitchChangeListener(SwitchChangeAdapter onSwitchChange) {
        listener = onSwitchChange;
    }

    /**
     * Sets checked to the opposite and lets onClick flip it back, so the switch animates and
     * notifies the listener like a tap, even when it was already in that state;
     * setSwitchState(true) sets checked false, then onClick makes it true and runs
     * animateToOn(true).
     */
    public void setSwitchState(boolean state) {
        checked = !state;
        onClick(track);
    }
}
