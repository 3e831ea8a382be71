/*
 * A loading spinner built as a FrameLayout that adds itself to a given parent rather than opening
 * a window. show attaches it near the bottom and fades it in, and the spinning starts only once
 * the fade-in ends. dismiss fades it out, then stops the spin, detaches it and resets its state,
 * which lets show run again. These calls change views and start animators, so they belong on the
 * UI thread.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

public class WaitDialog extends FrameLayout {
    private ViewGroup parentView;
    private ImageView imageView;

    private ObjectAnimator rotateAnimator;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * Volatile, so isShowing reads the latest value from any thread. It is true from the start of
     * the fade-in until the fade-out ends.
     */
    private volatile boolean showing = false;

    public WaitDialog(Context context, ViewGroup parent) {
        super(context);
        this.parentView = parent;
        initViews();
    }

    private void initViews() {
        GradientDrawable drawable;
        {
            drawable = new GradientDrawable();
            drawable.setColor(Color.TRANSPARENT);
            // A transparent fill, so the rounded corners draw nothing visible.
            drawable.setCornerRadius(DisplayUtils.toPx(4f));
        }
        setBackground(drawable);
        imageView = new ImageView(getContext());
        {
            imageView.setImageResource(R.drawable.ic_circle_loading_edit);
        }
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void startRotation() {
        // 0 to 360 degrees in 500 ms, repeated forever: two turns per second.
        rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(500);
        rotateAnimator.start();
    }

    private void fadeOut() {
        // Ignored when not showing or while a fade-out is already running.
        if (!showing || fadeOutAnimator != null) {
            return;
        }
        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
                // Detaching here is what lets show run again, because show requires getParent to
                // be null.
                parentView.removeView(WaitDialog.this);
                fadeInAnimator = null;
                fadeOutAnimator = null;
                showing = false;
            }
        });
        fadeOutAnimator.start();
    }

    private void fadeIn() {
        // A second fade-in is skipped while one is showing.
        if (showing && fadeInAnimator != null) {
            return;
        }
        showing = true;
        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        fadeInAnimator.setDuration(200);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The spin starts only after the fade-in completes.
                startRotation();
            }
        });
        fadeInAnimator.start();
    }

    /**
     * Stops the spin but leaves the view attached and visible.
     */
    public void cancelRotation() {
        if (this.rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void dismiss() {
        fadeOut();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Does nothing while the spinner is still attached, including during a fade-out, and does
        // nothing without a parent.
        if (getParent() == null && parentView != null) {
            {
                // 84 dp square, centred horizontally, 400 dp above the parent's bottom.
                LayoutParams params = new LayoutParams(DisplayUtils.toPx(84f), DisplayUtils.toPx(84f), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                params.bottomMargin = DisplayUtils.toPx(400f);
                // Added as the last child, so it draws above its siblings.
                parentView.addView(this, parentView.getChildCount(), params);
            }
            fadeIn();
        }
    }
}
