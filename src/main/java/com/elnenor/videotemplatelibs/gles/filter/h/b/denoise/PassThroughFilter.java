package com.elnenor.videotemplatelibs.gles.filter.h.b.denoise;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/** Copies the input texture unchanged (first stage of the denoise chain). */
public class PassThroughFilter extends BaseFilter {
    public PassThroughFilter(Context context) {
        super(context);
    }
}
