/*
 * Shifts each sample by at most 0.003 along sine and cosine waves of the other axis, which move
 * with iTime at five radians a second.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin.overlay;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Fine water ripples over the whole picture.
 */
public class MicroRippleFilter extends ShaderEffectFilter {
    public MicroRippleFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; uv+=0.003*vec2(sin(uv.y*80.0+iTime*5.0),cos(uv.x*80.0+iTime*5.0)); gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
