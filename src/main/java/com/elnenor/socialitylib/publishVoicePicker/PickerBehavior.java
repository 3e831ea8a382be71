/*
 * Press-scale touch behavior set to an 80 duration and 0.9 scale, with swiping always refused.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.view.View;

import app.ids.touch.PressScaleBase;

public abstract class PickerBehavior extends PressScaleBase {

    public PickerBehavior() {
        setDuration(80);
        setScale(0.9f);
    }

    @Override
    protected boolean canSwipe(View canScroll) {
        return false;
    }
}
