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

    // Blend pass used by the video effect layers (added for them; built on first use, on the GL thread).
    private CompositeFilter compositeFilter;

    /** The blend filter set up for this pass; null without data. */
    public CompositeFilter setCompositeFilterData(CompositeData data) {
        if (data == null) {
            return null;
        }
        if (compositeFilter == null) {
            compositeFilter = new CompositeFilter(mContext);
            compositeFilter.setRenderScale(renderScale);
            compositeFilter.setViewSize(viewWidth, viewHeight);
        }
        compositeFilter.setData(data);
        return compositeFilter;
    }
}
