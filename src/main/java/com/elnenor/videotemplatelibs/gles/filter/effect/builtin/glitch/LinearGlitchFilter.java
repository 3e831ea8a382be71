/*
 * Cuts the picture into 60 rows and, ten times a second, shifts a row by up to 0.03 sideways only
 * when its second random draw is at least 0.85.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Lines of the picture displaced sideways at random.
 */
public class LinearGlitchFilter extends ShaderEffectFilter {
    public LinearGlitchFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float l=floor(uv.y*60.0); uv.x+=(rand(vec2(l,floor(iTime*10.0)))-0.5)*0.06*step(0.85,rand(vec2(floor(iTime*10.0),l))); gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
