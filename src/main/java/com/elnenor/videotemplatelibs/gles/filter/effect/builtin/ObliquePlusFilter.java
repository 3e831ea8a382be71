package com.elnenor.videotemplatelibs.gles.filter.effect.builtin;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * The picture split along a diagonal, the two halves sliding apart and back.
 */
public class ObliquePlusFilter extends ShaderEffectFilter {
    public ObliquePlusFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; float side=step(uv.x+uv.y,1.0); float d=0.05*sin(3.14159*fract(iTime)); uv+=(side*2.0-1.0)*vec2(d,-d); gl_FragColor=texture2D(inputImageTexture, clamp(uv,0.0,1.0)); }");
    }
}
