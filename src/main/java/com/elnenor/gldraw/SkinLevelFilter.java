/*
 * Extends DefaultFilter and keeps the strength factor given through setStrengthFactor. The factor
 * starts at 0, and any float is stored unchecked.
 */
package com.elnenor.gldraw;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 肤质强度滤镜(槽 1)
 */
public class SkinLevelFilter extends DefaultFilter {

    private float strengthFactor;

    public SkinLevelFilter(Context context) {
        super(context);
    }

    public void setStrengthFactor(float strengthFactor) {
        this.strengthFactor = strengthFactor;
    }
}
