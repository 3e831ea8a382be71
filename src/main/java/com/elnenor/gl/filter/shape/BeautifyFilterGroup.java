/*
 * Builds this group's filters by id. Id 20 gets a MyGodCrazyFaceRebuildFilter, ids 14, 17 and 18
 * each get a CrazyShapeBaseFilter, and every other id gets null.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;
import com.elnenor.gl.filter.shape.V2.CrazyShapeBaseFilter;
import com.elnenor.gl.filter.shape.V3.MyGodCrazyFaceRebuildFilter;

/**
 * 美型美妆滤镜组：14、17、18 为局部美妆形变，20 为整脸重建
 */
public class BeautifyFilterGroup extends AbstractFilterGroup {

    public BeautifyFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        if (id == 20) {
            return new MyGodCrazyFaceRebuildFilter(mContext);
        }
        // The three local ids share one class, but each call creates its own instance.
        if (id == 14 || id == 17 || id == 18) {
            return new CrazyShapeBaseFilter(mContext);
        }
        return null;
    }
}
