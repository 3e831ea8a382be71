/*
 * Drives a countdown on a Button with a platform CountDownTimer that ticks once a second for 60
 * seconds. While it runs the button is disabled and shows the seconds left, and when it finishes
 * the button is reset. Subclasses can override resetButton, showSending and onTick to change those
 * states. start cancels any earlier timer, so only one ever runs.
 */
package com.elnenor.account.customview;

import android.os.CountDownTimer;
import android.widget.Button;

import com.elnenor.camera21.R;

/**
 * The 60-second countdown of a "get verification code" button: start() after the code was sent,
 * cancel() and reset() when sending failed. Subclasses style the button's states.
 */
public class CountDownButton {
    /**
     * 60,000 ms at 1,000 ms steps gives about one tick per second.
     */
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;
    private static final long INTERVAL_MILLIS = 1000;

    protected Button button;
    private CountDownTimer timer;

    public CountDownButton(Button button) {
        this.button = button;
    }

    public void start() {
        // Stops a running countdown first, so a second start restarts from 60 instead of running
        // two timers on the same button.
        cancel();
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownButton.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before the reset, so a later cancel() finds nothing to stop.
                timer = null;
                resetButton();
            }
        };
        timer.start();
    }

    /**
     * Only stops the timer and leaves the button's current text and disabled state; call reset()
     * to restore it.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Back to the idle state. */
    public void reset() {
        resetButton();
    }

    /** The code request is in flight. */
    public void setSending() {
        showSending();
    }

    /**
     * Same effect as setSending().
     */
    public void onRequestStart() {
        showSending();
    }

    protected void resetButton() {
        if (button != null) {
            button.setEnabled(true);
            button.setClickable(true);
            button.setText(button.getContext().getString(R.string.getVerifyCode));
        }
    }

    public void showSending() {
        if (button != null) {
            button.setClickable(false);
            button.setEnabled(false);
            button.setText(button.getContext().getString(R.string.getting_in));
        }
    }

    public void onTick(long millisUntilFinished) {
        if (button != null) {
            button.setClickable(false);
            button.setEnabled(false);
            // Whole seconds, rounded down: 42,700 ms left shows 42.
            button.setText(button.getContext().getString(R.string.count_down_send_verify_code, millisUntilFinished / 1000));
        }
    }
}
