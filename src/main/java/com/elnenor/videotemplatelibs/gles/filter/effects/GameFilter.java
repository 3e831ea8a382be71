package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Pixelated picture in four green levels, as on an old handheld game.
 */
public class GameFilter extends ShaderEffectFilter {
    public GameFilter(Context context) {
        super(context, "void main(){ vec2 px=vec2(4.0)/max(iResolution,vec2(1.0)); vec2 uv=(floor(textureCoordinate/px)+0.5)*px; vec4 c=texture2D(inputImageTexture, uv); float g=floor(dot(c.rgb,vec3(0.299,0.587,0.114))*3.99)/3.0; gl_FragColor=vec4(mix(vec3(0.06,0.22,0.06),vec3(0.61,0.74,0.06),g), c.a); }");
    }
}
