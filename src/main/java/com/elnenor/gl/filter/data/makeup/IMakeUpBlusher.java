package com.elnenor.gl.filter.data.makeup;

/**
 * 腮红数据
 */
public interface IMakeUpBlusher {
    Object getBlusherLeftRes();

    Object getBlusherRightRes();

    int getBlusherColor();

    float getBlusherAlpha();
}
