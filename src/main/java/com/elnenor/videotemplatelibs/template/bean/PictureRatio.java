package com.elnenor.videotemplatelibs.template.bean;

/** Output picture ratio (width : height) of a template video. */
public enum PictureRatio {
    RATIO_WH_16_9(16f / 9f),
    RATIO_WH_9_16(9f / 16f);

    private final float ratio;

    PictureRatio(float ratio) {
        this.ratio = ratio;
    }

    /** width / height */
    public float getRatio() {
        return ratio;
    }
}
