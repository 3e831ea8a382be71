/*
 * Builds the effect group's filters. createFilter ignores the id and returns a new DefaultFilter
 * each time, so every requested id gets its own plain instance.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 特效滤镜组
 */
public class SpecialEffectsFilterGroup extends AbstractFilterGroup {

    public SpecialEffectsFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        return new DefaultFilter(mContext);
    }
}
