/*
 * Blends each pixel between its grey value, from Rec. 709 luma weights, and its own colour.
 * Saturation 0 gives grey, and values above 1 push the colour further from grey, because mix
 * extrapolates.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Mixes each pixel with its grey value; saturation 1 leaves it as it is.
 */
public class SaturationFilter extends ShaderEffectFilter {
    public SaturationFilter(Context context) {
        super(context, "uniform float saturation; void main(){ vec4 c=texture2D(inputImageTexture, textureCoordinate); float g=dot(c.rgb,vec3(0.2125,0.7154,0.0721)); gl_FragColor=vec4(mix(vec3(g),c.rgb,saturation),c.a); }");
    }

    private float saturation = 1.0f;
    private int saturationLocation = -1;

    public void setSaturation(float value) {
        saturation = value;
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // Looked up after the program is built; onDrawStart uploads the value to it.
        saturationLocation = GLES20.glGetUniformLocation(program, "saturation");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Sent on every draw, so the latest setSaturation value applies to the next frame.
        GLES20.glUniform1f(saturationLocation, saturation);
    }
}
