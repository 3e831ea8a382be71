/*
 * Touch listener that shrinks the touched view while it is held and animates it back to full size.
 * A down event starts pressAnimator. An up inside the view copies the event and plays
 * releaseAnimator, whose end calls onReleased. An up outside, a cancel or an outside event calls
 * onCancelled and plays cancelAnimator. Both return animations clear touchEnabled while they run,
 * so new touches are refused until the view is back to full size; targetView holds the view being
 * pressed and is what all four callbacks receive.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 按下缩放View,直接作用于目标,只用以view整体作区域缩放,如需效果有变化请设置新的touchListener
 */
public abstract class PressScaleTouchListener implements View.OnTouchListener {
    /**
     * Read once by the constructor as pressAnimator's end value; later changes affect only the
     * return animations, which start from the view's current scale. Must stay below 1, because the
     * return durations divide by 1 - pressScale.
     */
    protected float pressScale = 0.85f;//按下的比例
    /**
     * Full-length release time, shortened in animateRelease by how far the view has actually
     * shrunk.
     */
    protected int releaseDuration = 80;//抬起的时间
    protected int pressDuration = 80;//按下的时间
    protected int viewWidth;
    protected int viewHeight;
    protected Rect touchBounds;
    protected View targetView;
    /**
     * Copy of the up event, held for onReleased until the release animation ends and then
     * recycled.
     */
    private MotionEvent pendingEvent;
    protected boolean touchEnabled = true;
    protected boolean pressed = false;
    protected ValueAnimator pressAnimator;//按下动画
    protected ValueAnimator releaseAnimator;//抬起动画
    protected ValueAnimator cancelAnimator;
    protected ValueAnimator.AnimatorUpdateListener scaleListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float scale = (float) valueAnimator.getAnimatedValue();
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);
        }
    };

    public PressScaleTouchListener() {
        //按下缩放
        pressAnimator = ValueAnimator.ofFloat(1.0f, pressScale);
        pressAnimator.setDuration(pressDuration);
        pressAnimator.addUpdateListener(scaleListener);
        //抬起缩放
        releaseAnimator = ValueAnimator.ofFloat(pressScale, 1.0f);
        releaseAnimator.setDuration(pressDuration);
        releaseAnimator.addUpdateListener(scaleListener);
        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                touchEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onReleased(targetView, pendingEvent);
                // The copy was made with MotionEvent.obtain, so it is recycled here and the
                // reference cleared.
                if (pendingEvent != null) pendingEvent.recycle();
                pendingEvent = null;
                touchEnabled = true;
            }
        });
        releaseAnimator.setInterpolator(new DecelerateInterpolator());
        //取消缩放
        cancelAnimator = ValueAnimator.ofFloat(pressScale, 1.0f);
        cancelAnimator.setDuration(pressDuration);
        cancelAnimator.addUpdateListener(scaleListener);
        cancelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                touchEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pendingEvent = null;
                touchEnabled = true;
            }
        });
    }


    protected void handleCancel(MotionEvent event) {
        onCancelled(targetView, event);
        targetView.setPressed(false);
        pressed = false;
        // Stops the shrink midway so the return starts from the current scale.
        if (pressAnimator.isRunning()) pressAnimator.cancel();
        // The return time is shortened in proportion to the shrink left: with pressScale 0.85,
        // pressDuration 80 and scaleX 0.91, 80 * 0.09 / 0.15 = 48 ms; a view that hasn't shrunk
        // gets 0 ms.
        cancelAnimator.setDuration((int) (pressDuration * (1.0f - targetView.getScaleX()) / (1.0f - pressScale)));
        cancelAnimator.setFloatValues(targetView.getScaleX(), 1.0f);
        cancelAnimator.start();
    }

    protected void handlePressDown(MotionEvent event) {
        targetView.setPressed(true);
        pressed = true;
        viewWidth = targetView.getWidth();
        viewHeight = targetView.getHeight();
        // Bounds are in view-local coordinates, matching the event's getX and getY; handleRelease
        // needs them, so a down must come before the up.
        touchBounds = new Rect(0, 0, viewWidth, viewHeight);
        onPressed(targetView, event);
        pressAnimator.start();
    }

    protected void handleMove(MotionEvent event) {
        onMoved(targetView, event);
    }

    protected void handleRelease(MotionEvent event) {
        targetView.setPressed(false);
        pressed = false;
        if (isInside((int) event.getX(), (int) event.getY())) {
            if (pressAnimator.isRunning()) pressAnimator.cancel();
            // The framework recycles the delivered event after dispatch, so a copy is kept for the
            // delayed onReleased.
            pendingEvent = MotionEvent.obtain(event);
            animateRelease(targetView);
        } else {
            onCancelled(targetView, event);
            if (pressAnimator.isRunning()) pressAnimator.cancel();
            cancelAnimator.setDuration((int) (pressDuration * (1.0f - targetView.getScaleX()) / (1.0f - pressScale)));
            cancelAnimator.setFloatValues(targetView.getScaleX(), 1.0f);
            cancelAnimator.start();
        }
    }

    protected Boolean isInside(int x, int y) {
        return touchBounds.contains(x, y);
    }

    protected void animateRelease(View view) {
        releaseAnimator.setFloatValues(view.getScaleX(), 1.0f);
        releaseAnimator.setDuration((int) (releaseDuration * (1.0f - view.getScaleX()) / (1.0f - pressScale)));
        releaseAnimator.start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves events that arrive during a return animation unconsumed.
        if (!touchEnabled) {
            return false;
        }
        // While one view is held, touches on another view sharing this listener are refused.
        if (targetView != view && pressed) {
            return false;
        }
        targetView = view;
        // getAction is not masked, so secondary-pointer actions match no case and are consumed
        // without effect.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handlePressDown(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(motionEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handleCancel(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                handleRelease(motionEvent);
                break;
        }
        return true;
    }

    public abstract void onPressed(View target, MotionEvent event);

    public abstract void onMoved(View target, MotionEvent event);

    public abstract void onReleased(View target, MotionEvent event);

    public abstract void onCancelled(View target, MotionEvent event);

}
