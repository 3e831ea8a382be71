/*
 * Draws the vignette glitch shader with a time that ramps and restarts every fadeScale seconds.
 * setIntensity maps the elapsed value into intensity3 and sets visibility. onDrawStart sends
 * intensity3 as iTime together with fixed vignette, aberration and glitch-size values, and
 * renderFrame skips drawing when the filter is hidden.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import res.shader.glsl.ShaderStrings;

public class TimedVignetteFilter extends BaseFilter {
    private int timeLocation;
    private int vignetteLocation;
    private int aberrationLocation;
    private int glitchSizeLocation;
    /**
     * Starts false, so until setIntensity runs, renderFrame returns its input texture without
     * drawing.
     */
    private boolean visible;
    private float vignetteStrength = 0.6f;
    private float aberrationStrength = 5.0f;
    private float glitchSize = 0.05f;
    private float minIntensity = 0f;
    private float maxIntensity = 1f;
    private float fadeScale = 12.56f;
    private boolean looping = true;
    private float intensity3;

    public TimedVignetteFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderStrings.TIMED_VIGNETTE_FRAGMENT);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // progress within the current cycle of fadeScale seconds
        int tmp = (int) ((this.intensity - extraValue) / (1000 * fadeScale));
        // Worked example: with extraValue 0, intensity 18840 gives 18840/12560 = 1.5, so tmp is 1,
        // the fraction is 0.5, and intensity3 is 0.5, then 0.628 after the 1.256 factor. Each
        // cycle ramps iTime from 0 toward 1.256.
        intensity3 = minIntensity + (maxIntensity - minIntensity) * ((this.intensity - extraValue) / (1000 * fadeScale) - tmp);
        intensity3 = intensity3 * 1.256f;
        visible = true;
        // When looping is off and the first cycle is over, this both hides the pass and zeroes the
        // time.
        if (!looping) {
            if (tmp > 0) {
                intensity3 = 0f;
                visible = false;
            }
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, intensity3);
        GLES20.glUniform1f(vignetteLocation, vignetteStrength);
        GLES20.glUniform1f(aberrationLocation, aberrationStrength);
        GLES20.glUniform1f(glitchSizeLocation, glitchSize);
    }

    @Override
    public int renderFrame(int textureID, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] vertexMatrix, float[] textureMatrix) {
        // A hidden filter hands back the same texture id, so the frame passes through unfiltered.
        if (visible) {
            return super.renderFrame(textureID, vertexBuffer, textureBuffer, vertexMatrix, textureMatrix);
        } else {
            return textureID;
        }
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        vignetteLocation = GLES20.glGetUniformLocation(program, "vVignetteStrength");
        aberrationLocation = GLES20.glGetUniformLocation(program, "vAberrationStrength");
        glitchSizeLocation = GLES20.glGetUniformLocation(program, "vGlitchSize");
    }
}
