/*
 * Extends DefaultFilter with one float for teeth whitening. The value starts at 0, is stored as
 * given by its setter and is read back by its getter.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 美牙滤镜
 */
public class MouthTeethFilter extends DefaultFilter {

    private float whitenTeethParams;

    public MouthTeethFilter(Context context) {
        super(context);
    }

    public void setWhitenTeethParams(float value) {
        whitenTeethParams = value;
    }

    public float getWhitenTeethParams() {
        return whitenTeethParams;
    }
}
