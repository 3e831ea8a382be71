/*
 * Makes each pixel grey by luma weights, then raises contrast by 1.3 around 0.5 and clamps the
 * result. Example: grey 0.8 becomes 0.89.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Black and white with raised contrast.
 */
public class InkwellFilter extends ShaderEffectFilter {
    public InkwellFilter(Context context) {
        super(context, "void main(){ vec4 c=texture2D(inputImageTexture, textureCoordinate); float g=dot(c.rgb, vec3(0.299,0.587,0.114)); g=clamp((g-0.5)*1.3+0.5,0.0,1.0); gl_FragColor=vec4(vec3(g), c.a); }");
    }
}
