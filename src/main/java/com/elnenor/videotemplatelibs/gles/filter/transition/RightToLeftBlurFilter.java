package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * The new picture pushes in from the right with a horizontal motion blur.
 */
public class RightToLeftBlurFilter extends TransitionFilter {
    public RightToLeftBlurFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_rightToLeftBlurFilter);
    }
}
