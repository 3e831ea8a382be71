/*
 * Groups rows into 4-pixel bands and, ten times a second, shifts a band by up to 0.02 when a
 * second draw reaches 0.8. Red then comes from 0.005 further right, giving a colour fringe.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Analog glitch: random horizontal line jitter and a small colour split.
 */
public class AnalogGlitchFilter extends ShaderEffectFilter {
    public AnalogGlitchFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float line=floor(uv.y*iResolution.y/4.0); float j=(rand(vec2(line,floor(iTime*10.0)))-0.5)*0.04*step(0.8,rand(vec2(floor(iTime*10.0),line))); uv.x+=j; float r=texture2D(inputImageTexture, uv+vec2(0.005,0.0)).r; vec4 c=texture2D(inputImageTexture, uv); gl_FragColor=vec4(r,c.g,c.b,c.a); }");
    }
}
