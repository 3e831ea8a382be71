package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;

/** Where one source picture stands in a template frame. */
public class PositionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String src;
    public float x;
    public float y;
    public float width;
    public float height;
}
