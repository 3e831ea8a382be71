/*
 * Gives PressScaleBase subclasses a fixed 80 ms animation and a 0.9 press scale, and answers false
 * to interceptPress for every view.
 */
package com.elnenor.utils;

import android.view.View;

import app.ids.touch.PressScaleBase;

public abstract class DefaultPressScaleListener extends PressScaleBase {
    public DefaultPressScaleListener() {
        setAnimDuration(80);
        setPressScale(0.9f);
    }

    @Override
    protected boolean interceptPress(View target) {
        return false;
    }

}
