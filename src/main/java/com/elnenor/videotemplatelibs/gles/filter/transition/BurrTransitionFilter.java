package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * Burr: both pictures break into noise around the middle while one fades into the other.
 */
public class BurrTransitionFilter extends TransitionFilter {
    public BurrTransitionFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_burrTransitionFilter);
    }
}
