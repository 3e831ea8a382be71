/*
 * Builds this group's filters. createFilter ignores the id and returns a new DefaultFilter for
 * every id, so no id is refused.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * 脸型滤镜组
 */
public class ShapeFilterGroup extends AbstractFilterGroup {

    public ShapeFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        return new DefaultFilter(mContext);
    }
}
