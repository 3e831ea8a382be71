package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Flashes the picture brighter on each second, fading out within it.
 */
public class TimedImageFilter extends ShaderEffectFilter {
    public TimedImageFilter(Context context) {
        super(context, "void main(){ vec4 c=texture2D(inputImageTexture, textureCoordinate); float k=1.0-fract(iTime); gl_FragColor=vec4(min(c.rgb+0.3*k*k,1.0), c.a); }");
    }
}
