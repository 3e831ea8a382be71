package com.elnenor.video.bean;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.FilterRes2;
import com.elnenor.video.render.RenderInfo;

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
    /** Whether the camera recorded the clip (else it came from the album). */
    public boolean isFromCamera;
    /** How many sections the camera recorded it in, and the length (ms) the editor may keep. */
    public int videoSection;
    public long leftDuration;
    /** The filter's id and strength (0-100) chosen in the editor. */
    public int filterID;
    public int alpha;
    /** The picture's scale and rotation (degrees) chosen in the editor, and its canvas data. */
    public float curScale;
    public int rotateAngle;
    public RenderInfo.Data data;
}
