/*
 * Extends DefaultFilter with only a context constructor and no state of its own.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 卡通滤镜(颜色滤镜类型 2 时替代颜色滤镜)
 */
public class CartoonFilter extends DefaultFilter {

    public CartoonFilter(Context context) {
        super(context);
    }
}
