package com.elnenor.videotemplatelibs.template.bean;

/** Output picture ratio (width : height) of a template video, with the number a template stores. */
public enum PictureRatio {
    RATIO_WH_16_9(0, 16f / 9f),
    RATIO_WH_9_16(1, 9f / 16f),
    RATIO_WH_1_1(2, 1f),
    RATIO_WH_235_1(3, 2.35f),
    RATIO_WH_3_4(4, 3f / 4f),
    RATIO_WH_4_3(5, 4f / 3f);

    private final int value;
    private final float ratio;

    PictureRatio(int value, float ratio) {
        this.value = value;
        this.ratio = ratio;
    }

    /** width / height */
    public float getRatio() {
        return ratio;
    }

    /** The number stored in a template. */
    public int getValue() {
        return value;
    }

    /** The ratio a template number stands for; 16:9 for an unknown number. */
    public static PictureRatio getRatio(int value) {
        for (PictureRatio r : values()) {
            if (r.value == value) return r;
        }
        return RATIO_WH_16_9;
    }
}
