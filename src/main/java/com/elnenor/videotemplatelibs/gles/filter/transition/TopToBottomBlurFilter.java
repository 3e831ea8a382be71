package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * The new picture pushes in from the top with a vertical motion blur.
 */
public class TopToBottomBlurFilter extends TransitionFilter {
    public TopToBottomBlurFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_topToBottomBlurFilter);
    }
}
