/*
 * Sets up a MaskBlendFilter with the shared mask-blend vertex shader and the clear-alpha fragment
 * shader, adding no behaviour of its own.
 */
package com.elnenor.videotemplatelibs.gles.filter.f;

import android.content.Context;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.MaskBlendFilter;

public class ClearAlphaFilter extends MaskBlendFilter {
    public ClearAlphaFilter(Context context) {
        super(context, ResStringIds.mask_blend_vertex, ResStringIds.clear_alpha_fragment);
    }
}
