package com.elnenor.gl.filter.data.makeup;

/**
 * 眉毛数据
 */
public interface IMakeUpEyeBrow {
    Object getEyeBrowRes();

    Object getEyeBrowColor();

    int getEyeBrowColorType();

    float getEyeBrowAlpha();

    float[] getEyeBrowKeyPoints();

    int getEyeBrowBlendType();
}
