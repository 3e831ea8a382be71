package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;

/** A foreground (sticker) file laid over the clips, with an optional reference file. */
public class Foreground implements Serializable {
    private static final long serialVersionUID = 1L;

    public String file;
    public int blend;
    public String reference;
}
