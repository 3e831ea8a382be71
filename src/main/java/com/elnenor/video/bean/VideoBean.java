package com.elnenor.video.bean;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterRes2;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so changing fields changes the serialized form.
 */
public class VideoBean implements Serializable, Cloneable {
    public String path;
    public long duration;
    /** The music recorded with the clip and its length in ms (0: none). */
    public String musicPath;
    public long musicDuration;
    /** The clip's frame ratio type. */
    public int video_ratio;
    /** The texture and model matrices the clip was shown with. */
    public float[] texMatrix;
    public float[] mvpMatrix;
    /** Whether filter and beauty are already in the clip's pixels. */
    public boolean isFinish;
    public FilterRes2 filterRes;
    public IBeautyData mBeautyData;
}
