/*
 * Blends the picture with a copy zoomed by 1.08 about the centre; the copy's share swings between
 * 0.2 and 0.5 about every 1.57 seconds.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin.shader;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Ghost shadow: a faded copy trails behind the picture.
 */
public class ShadowingFilter extends ShaderEffectFilter {
    public ShadowingFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; vec4 c=texture2D(inputImageTexture, uv); vec4 g=texture2D(inputImageTexture, (uv-0.5)/1.08+0.5); gl_FragColor=mix(c,g,0.35+0.15*sin(iTime*4.0)); }");
    }
}
