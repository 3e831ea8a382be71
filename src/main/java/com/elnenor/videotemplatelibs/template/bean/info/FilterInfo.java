package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;

/** A filter of a scene: its id and how long it lasts from the scene start (0 = whole scene). */
public class FilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int filterId;
    public int filterDuration;
}
