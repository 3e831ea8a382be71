/*
 * Feeds a lookup-texture shader a fixed multiple of 1.3 and a progress value. Progress climbs from
 * 0 to 1 across the first interval of intensity and then holds at 1. setIntensity computes
 * progress, and onDrawStart uploads both uniforms after the base class binds the lookup texture.
 */
package com.elnenor.videotemplatelibs.gles.filter.blend;

import android.content.Context;
import android.opengl.GLES20;

import lib.gl.shader.ShaderRes;

/**
 * MultipleProgressFilter
 */
public class MultipleProgressFilter extends DualTextureFilter {
    private int multipleLocation;
    private int progressLocation;
    private float progress;

    public MultipleProgressFilter(Context context) {
        super(context, ShaderRes.multiple_progress_fragment, ShaderRes.multiple_progress_vertex);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // With an interval of 1000, an offset of 400 past extraValue gives 0.4. An offset of 2400
        // gives index 2, so progress clamps to 1 rather than 0.4.
        progress = (this.intensity - extraValue) / getInterval();
        int index = (int) progress;
        progress -= index;

        if (index >= 1) {
            progress = 1f;
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(multipleLocation, 1.3f);
        GLES20.glUniform1f(progressLocation, progress);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        locateTextureUniform("lookupImageTexture");
        multipleLocation = GLES20.glGetUniformLocation(program, "multiple");
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
    }
}
