package com.elnenor.gl.filter.data.makeup;

/**
 * 唇妆数据
 */
public interface IMakeUpLip {
    Object getLipRes();

    int getLipColor();

    float getLipAlpha();

    int getLipBlendType();

    int getLipResType();
}
