/*
 * A resource that exposes its special-effect data through a single getter.
 */
package com.elnenor.gl.filter.data.specialeffects;

/**
 * 带特效数据的资源
 */
public interface ISpecialEffectRes {

    ISpecialEffectData getSpecialEffectData();
}
