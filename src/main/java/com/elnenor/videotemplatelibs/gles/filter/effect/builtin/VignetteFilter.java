/*
 * Scales colour by smoothstep(0.8, 0.3, distance from the centre): full brightness within 0.3,
 * while a corner at about 0.707 keeps roughly 9 percent.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Darkens the corners.
 */
public class VignetteFilter extends ShaderEffectFilter {
    public VignetteFilter(Context context) {
        super(context, "void main(){ vec4 c=texture2D(inputImageTexture, textureCoordinate); float d=distance(textureCoordinate,vec2(0.5)); gl_FragColor=vec4(c.rgb*smoothstep(0.8,0.3,d),c.a); }");
    }
}
