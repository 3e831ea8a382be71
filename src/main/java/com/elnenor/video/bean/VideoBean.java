package com.elnenor.video.bean;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so changing fields changes the serialized form.
 */
public class VideoBean implements Serializable, Cloneable {
    public String path;
    public long duration;
}
