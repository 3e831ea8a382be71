/*
 * Passes a click on to onValidClick only when more than the interval has passed since the last
 * valid click; faster clicks go to onRapidClick instead.
 */
package com.elnenor.socialitylib.chat.voice.listener;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime;
    /**
     * The constructor always overwrites the 1000 default.
     */
    private long intervalMillis = 1000;

    public ThrottledClickListener(long interval) {
        intervalMillis = interval;
    }

    @Override
    public void onClick(View v) {
        long lastClick = System.currentTimeMillis();
        // With an interval of 1000 and clicks at 0, 500 and 1200 ms, the second is rapid and the
        // third is valid. Rapid clicks do not reset the timer, and a gap exactly equal to the
        // interval counts as rapid.
        long now = lastClick - lastClickTime;
        if (now > intervalMillis) {
            onValidClick();
            lastClickTime = lastClick;
        } else {
            onRapidClick();
        }
    }

    protected abstract void onValidClick();

    protected abstract void onRapidClick();
}
