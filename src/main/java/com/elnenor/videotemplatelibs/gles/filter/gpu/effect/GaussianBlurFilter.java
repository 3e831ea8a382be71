/*
 * Averages 25 taps weighted by exp(-(i*i + j*j) / 4.5) and divides by their total so brightness
 * holds. The radius, kept at zero or above by setRadius, is sent to the shader at each draw and
 * sets the tap spacing.
 */
package com.elnenor.videotemplatelibs.gles.filter.gpu.effect;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Single-pass Gaussian blur (5 x 5 taps) whose spread follows the radius; radius 0 draws the
 * picture unchanged. One radius unit is about 4 output pixels.
 */
public class GaussianBlurFilter extends ShaderEffectFilter {
    /**
     * Tap spacing is radius * 4 output pixels: radius 1 puts the outer taps 8 pixels out, and
     * radius 0 makes every tap read the same point.
     */
    private float radius;
    private int radiusLocation = -1;

    public GaussianBlurFilter(Context context) {
        super(context, "uniform float radius;\n"
                + "void main(){ vec2 px=radius*4.0/max(iResolution,vec2(1.0)); vec4 s=vec4(0.0); float total=0.0;"
                + " for(int i=-2;i<=2;i++){ for(int j=-2;j<=2;j++){ float w=exp(-float(i*i+j*j)/4.5); s+=texture2D(inputImageTexture, textureCoordinate+vec2(float(i),float(j))*px)*w; total+=w; } }"
                + " gl_FragColor=s/total; }");
    }

    public void setRadius(float radius) {
        this.radius = Math.max(0f, radius);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(radiusLocation, radius);
    }
}
