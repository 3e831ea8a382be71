/*
 * Eight times a second draws one random number for the whole frame. When it reaches 0.7, red is
 * read 0.015 to the right and blue 0.015 to the left; otherwise the picture is unchanged.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * RGB split that only shows in short bursts.
 */
public class GatedRgbGlitchFilter extends ShaderEffectFilter {
    public GatedRgbGlitchFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float on=step(0.7,rand(vec2(floor(iTime*8.0),1.0))); float d=0.015*on; vec4 c=texture2D(inputImageTexture, uv); gl_FragColor=vec4(texture2D(inputImageTexture, uv+vec2(d,0.0)).r, c.g, texture2D(inputImageTexture, uv-vec2(d,0.0)).b, c.a); }");
    }
}
