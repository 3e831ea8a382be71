package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Zooms in stepwise, one step every half second, over a cycle of four.
 */
public class ZoomStepFilter extends ShaderEffectFilter {
    public ZoomStepFilter(Context context) {
        super(context, "void main(){ float s=1.0+0.08*mod(floor(iTime*2.0),4.0); vec2 uv=(textureCoordinate-0.5)/s+0.5; gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
