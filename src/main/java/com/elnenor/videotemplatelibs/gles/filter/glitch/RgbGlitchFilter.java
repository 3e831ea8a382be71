/*
 * Reads red from d to the right and blue from d to the left, with d = 0.012 * sin(iTime * 6), one
 * full swing about every 1.05 seconds.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Red and blue channels swing apart and back.
 */
public class RgbGlitchFilter extends ShaderEffectFilter {
    public RgbGlitchFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float d=0.012*sin(iTime*6.0); vec4 c=texture2D(inputImageTexture, uv); gl_FragColor=vec4(texture2D(inputImageTexture, uv+vec2(d,0.0)).r, c.g, texture2D(inputImageTexture, uv-vec2(d,0.0)).b, c.a); }");
    }
}
