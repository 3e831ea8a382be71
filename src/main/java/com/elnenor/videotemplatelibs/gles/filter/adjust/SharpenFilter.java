/*
 * Sharpens by adding sharpness times the difference between four times the pixel and its four
 * neighbours one texel away. The max with 1 keeps the texel size finite before iResolution is set.
 * Flat areas stay unchanged. Example: sharpness 0.5, pixel 0.6 and neighbours 0.4 give 1.8 - 0.8 =
 * 1.0.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Unsharp mask over the four neighbours; sharpness 0 leaves it as it is.
 */
public class SharpenFilter extends ShaderEffectFilter {
    public SharpenFilter(Context context) {
        super(context, "uniform float sharpness; void main(){ vec2 px=1.0/max(iResolution,vec2(1.0)); vec4 c=texture2D(inputImageTexture, textureCoordinate); vec4 n=texture2D(inputImageTexture, textureCoordinate+vec2(px.x,0.0))+texture2D(inputImageTexture, textureCoordinate-vec2(px.x,0.0))+texture2D(inputImageTexture, textureCoordinate+vec2(0.0,px.y))+texture2D(inputImageTexture, textureCoordinate-vec2(0.0,px.y)); gl_FragColor=vec4(c.rgb*(1.0+4.0*sharpness)-n.rgb*sharpness,c.a); }");
    }

    private float sharpness = 0.0f;
    private int sharpnessLocation = -1;

    public void setSharpness(float value) {
        sharpness = value;
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        sharpnessLocation = GLES20.glGetUniformLocation(program, "sharpness");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Uploaded on every draw, so setSharpness applies from the next frame.
        GLES20.glUniform1f(sharpnessLocation, sharpness);
    }
}
