/*
 * Quantises coordinates to n cells per axis, with n climbing from 16 to 256 as fract(iTime) runs
 * from 0 to 1, then jumping back to 16.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Resolution drops and recovers over each second.
 */
public class ResolutionTimeFilter extends ShaderEffectFilter {
    public ResolutionTimeFilter(Context context) {
        super(context, "void main(){ float n=mix(16.0,256.0,fract(iTime)); vec2 uv=(floor(textureCoordinate*n)+0.5)/n; gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
