package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.effects.RippleFilter;

/**
 * The ripple pass of MultiPassGroupFilter, driven by an explicit time instead of the frame time.
 */
public class RippleWaveFilter extends RippleFilter {
    public RippleWaveFilter(Context context) {
        super(context);
    }

    /** Time in the ripple's own units (iTime). */
    public void setTime(float time) {
        setIntensity(time);
    }
}
