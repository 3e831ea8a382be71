/*
 * Builds a time-animated colour trail. The offset d swings between 0 and 0.02 with iTime. Red
 * takes the brighter of the pixel and a copy d back, green does the same with a copy 2d back, and
 * blue is kept.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Colour trail: the picture shifted back along x in fading, tinted copies.
 */
public class LutTrailFilter extends ShaderEffectFilter {
    public LutTrailFilter(Context context) {
        super(context, "void main(){ vec2 uv=textureCoordinate; vec4 c=texture2D(inputImageTexture, uv); float d=0.02*(0.5+0.5*sin(iTime*3.0)); vec4 a=texture2D(inputImageTexture, uv-vec2(d,0.0)); vec4 b=texture2D(inputImageTexture, uv-vec2(2.0*d,0.0)); gl_FragColor=vec4(max(c.r,a.r*0.8), max(c.g,b.g*0.6), c.b, c.a); }");
    }
}
