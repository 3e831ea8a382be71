package com.elnenor.gl.filter.data.specialeffects;

/**
 * 特效数据
 */
public interface ISpecialEffectData {
    /** Effect kind; 0 is the plain kind. */
    int getEffectType();
}
