/*
 * Drives a film-jitter shader with a looping time fraction and two random jitter amounts. All
 * three are refreshed in setIntensity and uploaded in onDrawStart. The time fraction wraps once
 * per interval of intensity, and the DualTextureFilter base binds the lookup texture.
 */
package com.elnenor.videotemplatelibs.gles.filter.blend;

import android.content.Context;
import android.opengl.GLES20;

import java.util.Random;

import lib.gl.shader.ShaderRes;

/**
 * FilmJitterFilter
 * 胶片抖动滤镜
 */
public class FilmJitterFilter extends DualTextureFilter {
    private int timeLocation;
    private float timeFraction;
    private int jitterXLocation;
    private float jitterX;
    private int jitterYLocation;
    private float jitterY;
    private Random random;

    public FilmJitterFilter(Context context) {
        super(context, ShaderRes.film_jitter_fragment, ShaderRes.film_jitter_vertex);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Keeps only the fractional part, so time loops from 0 to 1 in each interval: 2300 over
        // 1000 gives 2.3 and then 0.3.
        timeFraction = ((this.intensity - extraValue) / getInterval());
        timeFraction -= ((int) timeFraction);
        // The generator is created on first use and reseeded from the clock before each value, so
        // every intensity update yields fresh jitter in the range [0, 1).
        if (null == random) {
            random = new Random();
        }
        // 随机数 范围：0f~1f
        random.setSeed(System.nanoTime());
        jitterX = random.nextFloat();
        random.setSeed(System.nanoTime());
        jitterY = random.nextFloat();
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, timeFraction);
        GLES20.glUniform1f(jitterXLocation, jitterX);
        GLES20.glUniform1f(jitterYLocation, jitterY);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        locateTextureUniform("lookupImageTexture");
        timeLocation = GLES20.glGetUniformLocation(program, "itime");
        jitterXLocation = GLES20.glGetUniformLocation(program, "uScanLineJitter_x");
        jitterYLocation = GLES20.glGetUniformLocation(program, "uScanLineJitter_y");
    }
}
