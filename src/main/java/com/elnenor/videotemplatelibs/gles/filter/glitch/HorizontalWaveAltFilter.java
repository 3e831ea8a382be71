/*
 * Draws the alternate horizontal wave fragment shader with its own inline vertex shader, which
 * maps position by uMVPMatrix and texture coordinates by uTexMatrix. Uniform locations are looked
 * up once after the program is built. On each draw the intensity goes into iTime and three wave
 * parameters get fixed values.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import res.shader.glsl.ShaderStrings;

public class HorizontalWaveAltFilter extends BaseFilter {
    private int timeLocation;
    private int waveStrengthLocation;
    private int waveScreenSizeLocation;
    private int waveVertSizeLocation;

    public HorizontalWaveAltFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderStrings.HORIZONTAL_WAVE_ALT_FRAGMENT);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, intensity);
        // Strength 0.15, screen size 10 and vertical size 100 are constants resent on every draw.
        // No setter exists, so changing them means editing this method.
        GLES20.glUniform1f(waveStrengthLocation, 0.15f);
        GLES20.glUniform1f(waveScreenSizeLocation, 10.0f);
        GLES20.glUniform1f(waveVertSizeLocation, 100.0f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // Any of these four names missing from the shader gives -1, and writes to -1 are silently
        // ignored.
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        waveStrengthLocation = GLES20.glGetUniformLocation(program, "vhorzWavStrength");
        waveScreenSizeLocation = GLES20.glGetUniformLocation(program, "vhorzWavScreenSize");
        waveVertSizeLocation = GLES20.glGetUniformLocation(program, "vhorzWavVertSize");
    }
}
