/*
 * Turns the filter intensity into a progress value from 0 to 1 over one interval and feeds it to a
 * shader that also samples a lookup texture. It also sends a fixed multiple of 1.2 and an aspect
 * value. setIntensity computes progress, onInitLocations finds the uniform locations, and
 * onDrawStart uploads them after the base class binds the lookup texture.
 */
package com.elnenor.videotemplatelibs.gles.filter.blend;

import android.content.Context;
import android.opengl.GLES20;

import lib.gl.shader.ShaderRes;

/**
 * AspectMultipleFilter
 */
public class AspectMultipleFilter extends DualTextureFilter {
    private int multipleLocation;
    private int progressLocation;
    private float progress;
    private int aspectLocation;
    private float aspect;

    public AspectMultipleFilter(Context context) {
        super(context, ShaderRes.aspect_multiple_fragment, ShaderRes.aspect_multiple_vertex);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The offset from extraValue is measured in intervals: with an interval of 1000, an offset
        // of 500 gives 0.5 and 1500 gives 1.5. It reads this.intensity only after super has stored
        // the new value.
        progress = (this.intensity - extraValue) / getInterval();
        int index = (int) progress;
        progress -= index;

        // Once a full interval has passed, progress stays at 1 instead of wrapping, so 1500 gives
        // index 1 and a progress of 1, not 0.5.
        if (index >= 1) {
            progress = 1f;
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(multipleLocation, 1.2f);
        GLES20.glUniform1f(progressLocation, progress);
        GLES20.glUniform1f(aspectLocation, aspect);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        locateTextureUniform("lookupImageTexture");
        multipleLocation = GLES20.glGetUniformLocation(program, "multiple");
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
        aspectLocation = GLES20.glGetUniformLocation(program, "aspect");
    }
}
