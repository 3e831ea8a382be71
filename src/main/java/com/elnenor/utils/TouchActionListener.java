/*
 * Routes each touch event to one abstract hook by its masked action and returns true for every
 * event, so the view keeps receiving the rest of the gesture.
 */
package com.elnenor.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener split by action: onActionDown, onActionMove, onActionUp (then onActionClick when
 * the finger is lifted inside the view) and onActionOnCancel.
 */
public abstract class TouchActionListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(v, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                onActionMove(v, event);
                return true;
            case MotionEvent.ACTION_UP:
                onActionUp(v, event);
                // The up event's coordinates are relative to the view, and both edges count as
                // inside: lifting at x = width still clicks, while x = -1 or x = width + 1 skips
                // onActionClick.
                if (event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                    onActionClick(v, event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onActionOnCancel(v, event);
                return true;
            // Actions such as an extra finger going down or up reach no hook but are still
            // claimed.
            default:
                return true;
        }
    }

    public abstract void onActionDown(View v, MotionEvent event);

    public abstract void onActionMove(View v, MotionEvent event);

    public abstract void onActionUp(View v, MotionEvent event);

    public abstract void onActionClick(View v, MotionEvent event);

    public abstract void onActionOnCancel(View v, MotionEvent event);
}
