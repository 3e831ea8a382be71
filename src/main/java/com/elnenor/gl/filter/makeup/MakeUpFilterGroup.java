package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;

/**
 * 美妆滤镜组：7 为唇部(美牙)滤镜
 */
public class MakeUpFilterGroup extends AbstractFilterGroup {

    public MakeUpFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        return id == 7 ? new MakeUpMouthV2(mContext) : null;
    }

    /** Builds the filter now so that it is ready for the first frame. */
    public AbstractFilter preInitFilter(int id) {
        return getFilter(id);
    }
}
