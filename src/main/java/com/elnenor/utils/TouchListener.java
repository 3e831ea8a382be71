/*
 * Fans each touch event out to several empty hooks that subclasses override as they choose,
 * calling every hook for the action in a fixed order. Every event returns true, so the whole
 * gesture keeps coming to this listener.
 */
package com.elnenor.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener with plain hooks: the press hooks run on ACTION_DOWN, the release hooks on
 * ACTION_UP and ACTION_CANCEL (callers name them differently; each is called).
 */
public abstract class TouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            // The four press hooks run in this order, so a subclass that overrides two of them has
            // both called for one press.
            case MotionEvent.ACTION_DOWN:
                onTouchDown(v, event);
                onPress(v, event);
                onDown(v, event);
                onPressDown(v, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(v, event);
                onMove(v, event);
                return true;
            // The cancel hooks run before the four release hooks, so cleanup placed in a release
            // hook also happens when the gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(v, event);
                onCancel(v, event);
                // fall through: release hooks also run on cancel
            case MotionEvent.ACTION_UP:
                onTouchUp(v, event);
                onRelease(v, event);
                onUp(v, event);
                onPressUp(v, event);
                return true;
            // An extra finger going down or up reaches no hook but is still claimed.
            default:
                return true;
        }
    }

    public void onTouchDown(View v, MotionEvent event) {
    }

    public void onPress(View v, MotionEvent event) {
    }

    public void onDown(View v, MotionEvent event) {
    }

    public void onPressDown(View v, MotionEvent event) {
    }

    public void onTouchUp(View v, MotionEvent event) {
    }

    public void onRelease(View v, MotionEvent event) {
    }

    public void onUp(View v, MotionEvent event) {
    }

    public void onPressUp(View v, MotionEvent event) {
    }

    public void onTouchMove(View v, MotionEvent event) {
    }

    public void onTouchCancel(View v, MotionEvent event) {
    }

    public void onMove(View v, MotionEvent event) {
    }

    public void onCancel(View v, MotionEvent event) {
    }
}
