/*
 * Splits the height into 12 bands and, six times a second, shifts a band by up to 0.05 when a
 * second draw reaches 0.75, wrapping x with fract.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Shifts random horizontal bands sideways.
 */
public class PixelShiftFilter extends ShaderEffectFilter {
    public PixelShiftFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float band=floor(uv.y*12.0); float s=(rand(vec2(band,floor(iTime*6.0)))-0.5)*0.1*step(0.75,rand(vec2(floor(iTime*6.0),band))); gl_FragColor=texture2D(inputImageTexture, vec2(fract(uv.x+s),uv.y)); }");
    }
}
