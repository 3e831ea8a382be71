/*
 * Keeps the effect data, an upCut value and a ratio for an effect filter. setSpecialEffectData
 * stores whatever it receives and returns true only for non-null data, so passing null clears the
 * effect.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

/**
 * 特效滤镜：数据来自颜色滤镜资源
 */
public class SpecialEffectFilter extends DefaultFilter {

    private ISpecialEffectData data;
    private int upCut;
    private float ratio;

    public SpecialEffectFilter(Context context) {
        super(context);
    }

    /** True when there is an effect to draw. */
    public boolean setSpecialEffectData(ISpecialEffectData data) {
        this.data = data;
        return data != null;
    }

    public void setUpCut(int upCut) {
        this.upCut = upCut;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
