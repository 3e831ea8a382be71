package com.elnenor.gl.filter.color;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;

/**
 * 颜色滤镜组：id 0 原图，1..10 内置，11 素材(查色表)滤镜；数据与强度(0~100)跟随当前滤镜
 */
public class ColorFilterGroup extends AbstractFilterGroup {

    private IColorFilterRes filterData;
    private int alpha = 100;
    private float ratio;
    private int orientation;
    private int upCut;

    public ColorFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        return new DefaultFilter(mContext);
    }

    public void setFilterData(IColorFilterRes data) {
        filterData = data;
    }

    public IColorFilterRes getFilterData() {
        return filterData;
    }

    public void setFilterResAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getFilterResAlpha() {
        return alpha;
    }

    public void setRatioAndOrientation(float ratio, int orientation, int upCut) {
        this.ratio = ratio;
        this.orientation = orientation;
        this.upCut = upCut;
    }
}
