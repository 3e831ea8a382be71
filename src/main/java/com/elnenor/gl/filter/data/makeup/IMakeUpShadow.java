package com.elnenor.gl.filter.data.makeup;

/**
 * 影(鼻影/脸影/眼影)妆容数据
 */
public interface IMakeUpShadow {
    int getShadowType();

    int getShadowId();

    float getShadowAlpha();

    Object getShadowRes();
}
