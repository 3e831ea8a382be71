package com.elnenor.gl.filter.data.filter;

import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

/**
 * 调色滤镜资源：id、类型、各层数据、特效、透明度与暗角
 */
public interface IColorFilterRes {
    int getResId();

    /** 2 is the cartoon kind. */
    int getFilterType();

    IFilterData[] getFilterData();

    ISpecialEffectData getSpecialEffectData();

    int getAlpha();

    int getDefAlpha();

    boolean hasVignette();
}
