/*
 * An image view with two alpha levels set at construction: the first is the on level and the
 * second the off level. setOnOffState applies one of them with setImageAlpha, and isOn compares
 * the stored current value with the on level.
 */
package com.elnenor.album;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class OnOffImageView extends AppCompatImageView {
    /**
     * Starts at 0 until setOnOffState is called, so before that isOn is true only if the on level
     * is 0.
     */
    private int currentValue;
    private int offValue;
    private int onValue;

    public OnOffImageView(Context context, int value1, int value2) {
        super(context);
        this.offValue = value2;
        this.onValue = value1;
    }

    public boolean isOn() {
        return this.currentValue == this.onValue;
    }

    public void setOnOffState(boolean isOn) {
        this.currentValue = isOn ? this.onValue : this.offValue;
        setImageAlpha(this.currentValue);
    }
}
