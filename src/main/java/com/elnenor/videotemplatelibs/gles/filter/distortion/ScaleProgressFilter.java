/*
 * Drives a scale shader with a fixed scale of 1.3 and a progress value that grows by stepSize only
 * when intensity actually changes. stepSize defaults to 1/300, which is 10 seconds at 30 steps per
 * second, and setDuration changes it. Moving intensity backwards resets progress to 0.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import lib.gl.shader.ShaderRes;

/**
 * ScaleProgressFilter
 */
public class ScaleProgressFilter extends BaseFilter {
    private int progressLocation;
    private int scaleLocation;
    private boolean moving;
    private final float scaleFactor = 1.3f;
    private final int defaultCount = 10;
    //记录倍速
    private float stepSize = 1.0f / (defaultCount * 30.0f);
    private float progress;

    public ScaleProgressFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.scale_progress_fragment);
        progress = 0f;
    }

    @Override
    public void setIntensity(float intensity) {
        if (this.intensity > intensity) {
            progress = 0f;
        }
        // Compared before super replaces intensity, so repeated equal values leave progress where
        // it is.
        moving = (this.intensity != intensity);
        super.setIntensity(intensity);
        if (moving) {
            progress += stepSize;
        }
        if (progress > 1f) {
            progress = 1f;
        }
    }

    /**
     * Steps assume 30 calls per second, so setDuration(5) gives 1/150. Zero or negative input
     * falls back to 10, and a value of 10 returns early without touching stepSize.
     */
    public void setDuration(int seconds) {
        if (defaultCount == seconds) {
            return;//期望的倍速跟默认的一样
        }
        if (seconds <= 0) {
            seconds = defaultCount;
        }
        float total = seconds * 30.0f;
        stepSize = 1.f / total;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(progressLocation, progress);
        GLES20.glUniform1f(scaleLocation, scaleFactor);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
        scaleLocation = GLES20.glGetUniformLocation(program, "scale");
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
