package com.elnenor.gl.filter.beauty;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 清晰度(锐化)滤镜
 */
public class BeautySharpFilter extends DefaultFilter {

    private float clarityAlpha;

    public BeautySharpFilter(Context context) {
        super(context);
    }

    public void setClarityAlpha(float value) {
        clarityAlpha = value;
    }

    public float getClarityAlpha() {
        return clarityAlpha;
    }
}
