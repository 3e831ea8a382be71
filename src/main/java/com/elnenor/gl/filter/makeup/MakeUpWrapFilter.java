/*
 * Extends DefaultFilter and keeps the makeup data handed in through setMakeUpsData. Each call
 * replaces the previous value, and null is stored as well.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;

/**
 * 美妆总滤镜：按美妆数据调用美妆滤镜组
 */
public class MakeUpWrapFilter extends DefaultFilter {

    private IBeautyMakeUpsData makeUpsData;

    public MakeUpWrapFilter(Context context) {
        super(context);
    }

    public void setMakeUpsData(IBeautyMakeUpsData data) {
        makeUpsData = data;
    }
}
