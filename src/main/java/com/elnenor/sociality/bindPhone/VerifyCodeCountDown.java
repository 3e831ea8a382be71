/*
 * Drives a verify-code button through three looks: tappable with the accent-colored label, greyed
 * while the code is sending, and greyed with a countdown label on each tick. Each method does
 * nothing when button is null.
 */
package com.elnenor.sociality.bindPhone;

import android.widget.Button;

import com.elnenor.account.customview.CountDownButton;
import com.elnenor.camera21.R;

public class VerifyCodeCountDown extends CountDownButton {
    public VerifyCodeCountDown(Button button) {
        super(button);
    }

    @Override
    protected void resetButton() {
        if (button != null) {
            button.setEnabled(true);
            button.setClickable(true);
            button.setText(button.getContext().getString(R.string.getVerifyCode));
            button.setTextColor(0xffff88a2);
        }
    }

    @Override
    public void showSending() {
        if (button != null) {
            button.setClickable(false);
            button.setEnabled(false);
            button.setText(button.getContext().getResources().getString(R.string.getting_in));
            button.setTextColor(0xff999999);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (button != null) {
            button.setClickable(false);
            button.setEnabled(false);
            // Integer division drops partial seconds, so 59999 ms left shows 59.
            String countTxt = button.getContext().getString(R.string.count_down_send_verify_code, millisUntilFinished / 1000);
            button.setText(countTxt);
            button.setTextColor(0xff999999);
        }
    }
}
