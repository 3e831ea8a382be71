package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;

/** A plain background: a colour, or a picture file. */
public class Background implements Serializable {
    private static final long serialVersionUID = 1L;

    public String file;
    public int color;

    public void setColor(int color) {
        this.color = color;
    }
}
