package com.elnenor.gl.filter.color;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 圆形虚化滤镜
 */
public class CircleBlurFilter extends DefaultFilter {

    private int orientation;

    public CircleBlurFilter(Context context) {
        super(context);
    }

    public void setOrientation(int value) {
        orientation = value;
    }

    public int getOrientation() {
        return orientation;
    }
}
