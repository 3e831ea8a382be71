package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Zooms in slightly and drifts the picture in a small circle.
 */
public class ScaleOffsetFilter extends ShaderEffectFilter {
    public ScaleOffsetFilter(Context context) {
        super(context, "void main(){ vec2 uv=(textureCoordinate-0.5)/1.1+0.5+0.03*vec2(sin(iTime*2.0),cos(iTime*2.0)); gl_FragColor=texture2D(inputImageTexture, clamp(uv,0.0,1.0)); }");
    }
}
