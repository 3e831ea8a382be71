package com.elnenor.gl.filter.composite;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 叠加(混合)滤镜组，颜色滤镜后面有其他滤镜时交给它
 */
public class CompositeFilterGroup extends AbstractFilterGroup {

    public CompositeFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        return new DefaultFilter(mContext);
    }
}
