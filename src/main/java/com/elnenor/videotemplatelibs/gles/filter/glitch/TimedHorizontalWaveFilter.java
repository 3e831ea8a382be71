/*
 * Draws the horizontal wave shader with a time that restarts every scale seconds instead of
 * growing without end. setIntensity maps the elapsed value to a position within the current cycle,
 * stores it in intensity4 and sets visibility. onDrawStart sends intensity4 as iTime, and
 * renderFrame skips drawing when the filter is hidden. visibility starts false, so frames pass
 * through unchanged until setIntensity has been called.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import res.shader.glsl.ShaderStrings;

public class TimedHorizontalWaveFilter extends BaseFilter {
    private float intensity4;
    private int timeLocation;
    private int waveStrengthLocation;
    private int waveScreenSizeLocation;
    private int waveVertSizeLocation;
    private float waveStrength = 0.15f;
    private float scale = 4f;
    private float minValue = 0f;
    private float maxValue = 1f;
    private boolean looping = true;
    private boolean visibility;

    public TimedHorizontalWaveFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderStrings.HORIZONTAL_WAVE_FRAGMENT);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // progress within the current cycle of scale seconds
        int tmp = (int) ((this.intensity - extraValue) / (1000 * scale));
        // Worked example: with extraValue 0 and scale 4, intensity 10000 gives 2.5, so tmp is 2,
        // the fraction is 0.5, and intensity4 is 0.5, becoming 2.0 after scaling. Each cycle
        // therefore runs from 0 to 4. A value below extraValue gives a negative result, because
        // the int cast truncates toward zero.
        intensity4 = minValue + (maxValue - minValue) * ((this.intensity - extraValue) / (1000 * scale) - tmp);
        intensity4 = intensity4 * scale;
        visibility = true;
        // With looping off, any point past the first cycle (tmp of 1 or more) hides the pass.
        if (!looping) {
            if (tmp > 0) {
                visibility = false;
            }
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, intensity4);
        GLES20.glUniform1f(waveStrengthLocation, waveStrength);
        GLES20.glUniform1f(waveScreenSizeLocation, 10.0f);
        GLES20.glUniform1f(waveVertSizeLocation, 100.0f);
    }

    @Override
    public int renderFrame(int textureID, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] vertexMatrix, float[] textureMatrix) {
        // When the filter is hidden, the input texture id comes back untouched, so the next stage
        // gets the unfiltered frame.
        if (visibility) {
            return super.renderFrame(textureID, vertexBuffer, textureBuffer, vertexMatrix, textureMatrix);
        } else {
            return textureID;
        }
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        waveStrengthLocation = GLES20.glGetUniformLocation(program, "vhorzWavStrength");
        waveScreenSizeLocation = GLES20.glGetUniformLocation(program, "vhorzWavScreenSize");
        waveVertSizeLocation = GLES20.glGetUniformLocation(program, "vhorzWavVertSize");
    }
}
