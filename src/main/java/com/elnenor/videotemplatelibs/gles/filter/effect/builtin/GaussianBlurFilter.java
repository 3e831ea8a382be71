/*
 * Blurs each pixel with a 3 x 3 kernel whose taps sit 1.5 output pixels apart. It weights the
 * centre 0.25, each side 0.125 and each corner 0.0625, which sum to 1.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Fixed 9-tap Gaussian blur in both directions.
 */
public class GaussianBlurFilter extends ShaderEffectFilter {
    public GaussianBlurFilter(Context context) {
        super(context, "void main(){ vec2 px=1.5/max(iResolution,vec2(1.0)); vec4 s=vec4(0.0); float w[3]; w[0]=0.25; w[1]=0.125; w[2]=0.0625; for(int i=-1;i<=1;i++){ for(int j=-1;j<=1;j++){ float wi=(i==0?0.5:0.25)*(j==0?0.5:0.25); s+=texture2D(inputImageTexture, textureCoordinate+vec2(float(i),float(j))*px)*wi; } } gl_FragColor=s; }");
    }
}
