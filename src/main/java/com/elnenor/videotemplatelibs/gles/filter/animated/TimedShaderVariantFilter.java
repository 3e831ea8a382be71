/*
 * Same timed shader pass as TimedShaderFilter, using the same vertex resource with a different
 * fragment resource.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;

import app.res.ids.ResStringIds;

public class TimedShaderVariantFilter extends TimedShaderFilter {
    public TimedShaderVariantFilter(Context context) {
        super(context, ResStringIds.stringIdLowerS, ResStringIds.stringIdLowerR);
    }
}
