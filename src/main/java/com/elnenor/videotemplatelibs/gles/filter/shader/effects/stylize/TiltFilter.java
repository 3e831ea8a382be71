/*
 * Applies a tilt fragment shader with fixed settings and sizes it to the current output buffer.
 * onInitLocations looks up five uniforms by name, and onDrawStart uploads them on every draw.
 * Intensity is never sent, so it has no effect on this shader.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TiltFilter extends BaseFilter {

    private int opacityHandle;
    private int tiltStrengthHandle;
    private int anchorHandle;
    private int bufferWidthHandle;
    private int bufferHeightHandle;

    public TiltFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.TILT_FRAGMENT_SHADER);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();

        // Opacity 1.0, strength 0.59 and anchor 0.61 are constants, the same on every frame.
        GLES20.glUniform1f(opacityHandle, 1.0f);
        GLES20.glUniform1f(tiltStrengthHandle, 0.59f);
        GLES20.glUniform1f(anchorHandle, 0.61f);
        // Width and height are read on every draw, so a change in output size takes effect on the
        // next frame.
        GLES20.glUniform1f(bufferWidthHandle, getOutputWidth());
        GLES20.glUniform1f(bufferHeightHandle, getOutputHeight());
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        opacityHandle = GLES20.glGetUniformLocation(program, "opacity");
        // Uniform names are case-sensitive. These mixed-case names must match the shader exactly,
        // or the value is dropped.
        tiltStrengthHandle = GLES20.glGetUniformLocation(program, "TiltStrength");
        anchorHandle = GLES20.glGetUniformLocation(program, "Anchor");
        bufferWidthHandle = GLES20.glGetUniformLocation(program, "BufferWidth");
        bufferHeightHandle = GLES20.glGetUniformLocation(program, "BufferHeight");
    }
}
