/*
 * Overrides the base scale choice with the larger candidate, so the frame fills the view and any
 * excess is cropped.
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;

public class CropFillFilter extends TextureFilter2 {
    public CropFillFilter(Context context) {
        super(context);
    }

    @Override
    protected float computeScale(float mode, float scaleY, float dstRatio) {
        return Math.max(1 / scaleY, mode / dstRatio);
    }
}
