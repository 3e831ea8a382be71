package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * Glitch cut: displaced lines grow towards the middle, where the picture changes.
 */
public class LinearGlitchTransitionFilter extends TransitionFilter {
    public LinearGlitchTransitionFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_linearGlitchTransitionFilter);
    }
}
