/*
 * Shifts 3-pixel bands by random amounts redrawn twelve times a second, scaled by k = fract(iTime
 * * 0.5), so the jitter grows to ±0.025 over two seconds and then resets.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Analog line jitter whose strength grows over each two seconds.
 */
public class TimedAnalogGlitchFilter extends ShaderEffectFilter {
    public TimedAnalogGlitchFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float k=fract(iTime*0.5); float line=floor(uv.y*iResolution.y/3.0); uv.x+=(rand(vec2(line,floor(iTime*12.0)))-0.5)*0.05*k; gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
