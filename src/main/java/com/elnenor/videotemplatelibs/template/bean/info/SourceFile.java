package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;

/** A picture or video file of a template (background, entrance, tail) and how it is blended. */
public class SourceFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String file;
    public int blendType;
    public float borderRatio;
}
