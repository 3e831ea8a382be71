package com.elnenor.video.render;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterRes2;

import java.io.Serializable;

/**
 * How one clip is drawn: its matrices, filter and beauty.
 */
public class RenderInfo {
    public float[] texMatrix;
    public float[] mvpMatrix;
    public FilterRes2 filterRes;
    public IBeautyData beautyData;
    /** The picture's scale now and the scale at which it fits the surface. */
    public float curScale = 1f;
    public float fitScale = 1f;
    public Data data = new Data();

    /** Where the picture stands on the canvas, kept with the edited clip. */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public long duration;
        public float translateX;
        public float translateY;
        public int rotation;
    }
}
