/*
 * Animates a shader progress value by a fixed 0.04 on every setIntensity call, clamped at 1, and
 * uploads it on each draw. A call with an intensity smaller than the stored one restarts from 0
 * before the step, so the first value after a reset is 0.04.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import lib.gl.shader.ShaderRes;

/**
 * ProgressFilter
 */
public class ProgressFilter extends BaseFilter {
    private int progressLocation;
    private float progress;

    public ProgressFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.progress_fragment);
        progress = 0f;
    }

    @Override
    public void setIntensity(float intensity) {
        // Checked before super stores the new intensity, because after that the old value is gone.
        if (this.intensity > intensity) {
            progress = 0f;
        }
        // Advances once per call, whatever the change in intensity, so about 25 calls reach 1.
        progress += 0.04f;
        if (progress > 1f) {
            progress = 1f;
        }
        super.setIntensity(intensity);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(progressLocation, progress);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
    }
}
