/*
 * Shifts the image vertically in a repeating jolt. setIntensity derives a cycle phase from
 * intensity and extraValue, and onDrawStart uploads the resulting x and y offsets to the shader.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 抖动
 */
public class OffsetShakeFilter extends BaseFilter {

    private int xOffsetHandle;
    private int yOffsetHandle;

    private float xOffset;
    private float yOffset;

    public OffsetShakeFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.shakeFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The phase repeats every 1800 units of (intensity - extraValue), keeping only the
        // fractional part.
        float progress = 1800;
        progress = (this.intensity - this.extraValue) / progress;
        progress = progress - (int) progress;
        // In the first 30% of the cycle, yOffset ramps from 0 to 1, so phase 0.15 gives 0.5; after
        // that both offsets are 0, and xOffset is 0 throughout.
        if (progress <= 0.3f) {
            xOffset = 0f;
            yOffset = progress / 0.3f;
        } else {
            xOffset = 0;
            yOffset = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // The base onDestroy is not called; framebuffers are released here, and the program is
        // deleted once while initialized is true.
        releaseFramebuffers();
        if (initialized) {
            initialized = false;
            GLES20.glDeleteProgram(program);
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Sent on every draw, so a new setIntensity value takes effect on the next frame.
        GLES20.glUniform1f(xOffsetHandle, xOffset);
        GLES20.glUniform1f(yOffsetHandle, yOffset);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // 获取 shader 中的参数
        xOffsetHandle = GLES20.glGetUniformLocation(program, "xOffset");
        yOffsetHandle = GLES20.glGetUniformLocation(program, "yOffset");
    }

}
