package com.elnenor.video.render;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterRes2;

/**
 * How one clip is drawn: its matrices, filter and beauty.
 */
public class RenderInfo {
    public float[] texMatrix;
    public float[] mvpMatrix;
    public FilterRes2 filterRes;
    public IBeautyData beautyData;
}
