/*
 * Offsets each sample by up to 0.01 on both texture axes, with random values seeded by the pixel
 * position and iTime so the noise changes as time moves.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin.animated;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Burr: the picture shakes with per-pixel noise.
 */
public class BurrFilter extends ShaderEffectFilter {
    public BurrFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; vec2 o=(vec2(rand(uv*iTime),rand(uv.yx+iTime))-0.5)*0.02; gl_FragColor=texture2D(inputImageTexture, uv+o); }");
    }
}
