package com.elnenor.utils;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener calling onActionDown on ACTION_DOWN and onActionUp on ACTION_UP / CANCEL. */
public abstract class TouchActionListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(v, event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(v, event);
                return true;
            default:
                return true;
        }
    }

    public void onActionDown(View v, MotionEvent event) {
    }

    public void onActionUp(View v, MotionEvent event) {
    }
}
