/*
 * Warps coordinates by up to 0.01 along moving waves, then averages each channel with the next:
 * red becomes (r + g) / 2, green (g + b) / 2 and blue (b + r) / 2.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Wavy distortion with shifting colour channels.
 */
public class WeirdFilter extends ShaderEffectFilter {
    public WeirdFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; uv+=0.01*vec2(sin(uv.y*30.0+iTime*4.0),cos(uv.x*30.0+iTime*4.0)); vec4 c=texture2D(inputImageTexture, uv); gl_FragColor=vec4(c.gbr*0.5+c.rgb*0.5,c.a); }");
    }
}
