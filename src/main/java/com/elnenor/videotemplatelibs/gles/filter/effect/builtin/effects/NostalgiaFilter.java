/*
 * Maps colour through a fixed sepia matrix and scales it by a flicker between 0.95 and 1.0 that
 * changes twelve times a second, clamping each channel to 1 and keeping alpha.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin.effects;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Nostalgia: sepia tone with a little flicker.
 */
public class NostalgiaFilter extends ShaderEffectFilter {
    public NostalgiaFilter(Context context) {
        super(context, "void main(){ vec4 c=texture2D(inputImageTexture, textureCoordinate); vec3 s=vec3(dot(c.rgb,vec3(0.393,0.769,0.189)),dot(c.rgb,vec3(0.349,0.686,0.168)),dot(c.rgb,vec3(0.272,0.534,0.131))); float fl=0.95+0.05*rand(vec2(floor(iTime*12.0),0.0)); gl_FragColor=vec4(min(s*fl,1.0),c.a); }");
    }
}
