package com.elnenor.videotemplatelibs.template.bean;

import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;

/** Whether a frame covers the output (cropped) or fits inside it (letter-boxed). */
public enum FrameScaleType {
    COVER(FrameBase.SCALE_TYPE_COVER),
    UNCOVER(FrameBase.SCALE_TYPE_UNCOVER);

    public final int value;

    FrameScaleType(int value) {
        this.value = value;
    }

    public static FrameScaleType getScaleType(int value) {
        return value == FrameBase.SCALE_TYPE_UNCOVER ? UNCOVER : COVER;
    }
}
