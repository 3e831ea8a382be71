package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * The old picture spins and zooms out while the new one spins in.
 */
public class RotateZoomFilter extends TransitionFilter {
    public RotateZoomFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_rotateZoomFilter);
    }
}
