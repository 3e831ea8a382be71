package com.elnenor.gl.filter.beauty;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 肤色滤镜(风格模式)
 */
public class SkinColorFilter extends DefaultFilter {

    private float strengthScale;

    public SkinColorFilter(Context context) {
        super(context);
    }

    public void setStrengthScale(float value) {
        strengthScale = value;
    }

    public float getStrengthScale() {
        return strengthScale;
    }
}
