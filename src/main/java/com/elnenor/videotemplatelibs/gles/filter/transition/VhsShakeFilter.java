package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * VHS shake: the picture jumps and smears, changing at the peak.
 */
public class VhsShakeFilter extends TransitionFilter {
    public VhsShakeFilter(Context context) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_vhsShakeFilter);
    }
}
