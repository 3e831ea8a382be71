/*
 * Draws the slide-in transition whose fragment shader is the string resource passed to
 * TransitionFilter, together with the default vertex shader.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * The new picture slides in from the top.
 */
public class TopToBottomFilter extends TransitionFilter {
    public TopToBottomFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_topToBottomFilter);
    }
}
