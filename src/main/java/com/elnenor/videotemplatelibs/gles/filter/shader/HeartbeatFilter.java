package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Scales the picture up in a double beat once a second.
 */
public class HeartbeatFilter extends ShaderEffectFilter {
    public HeartbeatFilter(Context context) {
        super(context, "void main(){ float t=fract(iTime); float b=exp(-pow((t-0.1)*20.0,2.0))+0.6*exp(-pow((t-0.3)*20.0,2.0)); vec2 uv=(textureCoordinate-0.5)/(1.0+0.08*b)+0.5; gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
