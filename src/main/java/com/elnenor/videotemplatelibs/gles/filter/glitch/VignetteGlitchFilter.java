/*
 * Draws the vignette glitch shader with iTime taken from the intensity divided by 10000, and with
 * fixed vignette 0.6, aberration 5.0 and glitch size 0.05. The four locations are looked up once
 * after the program is built and set on each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import res.shader.glsl.ShaderStrings;

public class VignetteGlitchFilter extends BaseFilter {
    private int timeLocation;
    private int vignetteLocation;
    private int aberrationLocation;
    private int glitchSizeLocation;

    public VignetteGlitchFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderStrings.VIGNETTE_GLITCH_FRAGMENT);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Dividing by 10000 means an intensity of 5000 reaches the shader as 0.5. The other three
        // values are constants with no setter.
        GLES20.glUniform1f(timeLocation, intensity / 10000.0f);
        GLES20.glUniform1f(vignetteLocation, 0.6f);
        GLES20.glUniform1f(aberrationLocation, 5.0f);
        GLES20.glUniform1f(glitchSizeLocation, 0.05f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        // A uniform name the shader lacks gives -1, and writes to it are silently skipped.
        vignetteLocation = GLES20.glGetUniformLocation(program, "vVignetteStrength");
        aberrationLocation = GLES20.glGetUniformLocation(program, "vAberrationStrength");
        glitchSizeLocation = GLES20.glGetUniformLocation(program, "vGlitchSize");
    }
}
