/*
 * Scales texture coordinates by one plus the absolute direction, so (1, 0) spans x from 0 to 2
 * and, through fract, shows two copies side by side. It then slides them by the direction times
 * fract(iTime * 0.5), one full copy every two seconds.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Two copies of the picture side by side (or stacked), sliding along the direction given at
 * construction: (1, 0) moves right, (-1, 0) left, (0, -1) down.
 */
public class SplitScreenAnimationFilter extends ShaderEffectFilter {
    private final float directionX;
    private final float directionY;
    /**
     * Stays -1 until onInitLocations runs; GL ignores a glUniform call at location -1.
     */
    private int directionLocation = -1;

    public SplitScreenAnimationFilter(Context context, float directionX, float directionY) {
        super(context, "uniform vec2 direction;\n"
                + "void main(){ vec2 uv=textureCoordinate*(vec2(1.0)+abs(direction)); uv-=direction*fract(iTime*0.5); gl_FragColor=texture2D(inputImageTexture, fract(uv)); }");
        this.directionX = directionX;
        this.directionY = directionY;
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform2f(directionLocation, directionX, directionY);
    }
}
