/*
 * Extends DefaultFilter and keeps a teeth-whitening value. setWhitenTeethParams stores it
 * unchecked and getWhitenTeethParams returns it; the value is 0 until set.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 唇部与美牙滤镜
 */
public class MakeUpMouthV2 extends DefaultFilter {

    private float whitenTeethParams;

    public MakeUpMouthV2(Context context) {
        super(context);
    }

    public void setWhitenTeethParams(float value) {
        whitenTeethParams = value;
    }

    public float getWhitenTeethParams() {
        return whitenTeethParams;
    }
}
