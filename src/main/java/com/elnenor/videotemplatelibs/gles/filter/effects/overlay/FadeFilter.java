/*
 * Fades the image in and out on a repeating cycle. setIntensity turns intensity and extraValue
 * into an alpha, and onDrawStart sends that alpha to the shader's alpha uniform.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 淡入淡出效果
 */
public class FadeFilter extends BaseFilter {

    private int alphaHandle;

    private float alpha;

    public FadeFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.fadeFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The phase is (intensity - extraValue) / 1800 with the integer part dropped, so it
        // repeats every 1800 units. For example, intensity 2100 and extraValue 0 give 1.1667,
        // phase 0.1667, which falls in the hold band, so alpha is 1.
        float progress = 1800;
        progress = (this.intensity - this.extraValue) / progress;
        progress = progress - (int) progress;
        if (progress < 0.15f) {
            // Ramp up over the first 15%: phase 0.075 gives alpha 0.5.
            alpha = progress / 0.15f;
        } else if (progress < 0.7f) {
            alpha = 1.0f;
        } else {
            // Over the last 30%, alpha falls linearly from 1 to 0; phase 0.85 gives 1 - 0.15/0.3 =
            // 0.5.
            alpha = 1.0f - (progress - 0.7f) / 0.3f;
        }
    }

    @Override
    protected void onDestroy() {
        // The base onDestroy is not called; framebuffers are released here, and the program is
        // deleted only once, guarded by initialized.
        releaseFramebuffers();
        if (initialized) {
            initialized = false;
            GLES20.glDeleteProgram(program);
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(alphaHandle, alpha);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // 获取 shader 中的参数
        alphaHandle = GLES20.glGetUniformLocation(program, "alpha");
    }

}
