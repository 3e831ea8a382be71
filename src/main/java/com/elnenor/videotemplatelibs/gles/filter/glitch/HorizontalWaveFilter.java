/*
 * Draws the horizontal wave fragment shader with an inline vertex shader that maps position by
 * uMVPMatrix and texture coordinates by uTexMatrix. The four uniform locations are looked up once
 * after the program is built. Each draw then sends the intensity as iTime and sets the wave
 * strength, screen size and vertical size to fixed values.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import res.shader.glsl.ShaderStrings;

public class HorizontalWaveFilter extends BaseFilter {
    private int timeLocation;
    private int waveStrengthLocation;
    private int waveScreenSizeLocation;
    private int waveVertSizeLocation;

    public HorizontalWaveFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderStrings.HORIZONTAL_WAVE_FRAGMENT);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, intensity);
        // These three wave values are hard-coded (0.15, 10, 100). Only iTime changes from frame to
        // frame.
        GLES20.glUniform1f(waveStrengthLocation, 0.15f);
        GLES20.glUniform1f(waveScreenSizeLocation, 10.0f);
        GLES20.glUniform1f(waveVertSizeLocation, 100.0f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // A uniform the shader does not declare yields -1, and glUniform1f on -1 does nothing, so
        // a typo fails without any error.
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        waveStrengthLocation = GLES20.glGetUniformLocation(program, "vhorzWavStrength");
        waveScreenSizeLocation = GLES20.glGetUniformLocation(program, "vhorzWavScreenSize");
        waveVertSizeLocation = GLES20.glGetUniformLocation(program, "vhorzWavVertSize");
    }
}
