/*
 * Draws stripes whose offset pulses at the start of a repeating cycle. setIntensity computes the
 * offset from intensity, extraValue and the output height. onDrawStart sends the offset to the
 * shader along with the output size and constant direction and line width.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 条纹
 */
public class StripeFilter extends BaseFilter {

    private int videoWidthHandle;
    private int videoHeightHandle;
    private int directionHandle;
    private int lineWidthHandle;
    private int offsetHandle;

    private float offset;

    public StripeFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.stripeFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);

        // The phase repeats every 1800 units of (intensity - extraValue). During the first 30%,
        // the offset rises to 3.5% of outputHeight and falls back: with outputHeight 1000, phase
        // 0.075 gives 0.25/0.5 × 35 = 17.5, and phase 0.15 gives the peak of 35.
        float progress = 1800;
        progress = (this.intensity - this.extraValue) / progress;
        progress = progress - (int) progress;
        if(progress < 0.3f){
            progress /= 0.3f;
            if(progress <= 0.5f){
                // outputHeight is read when setIntensity runs, so the offset matches the current
                // size only if setOutputSize was called first.
                offset = progress / 0.5f * outputHeight * 0.035f;
            } else {
                offset = (1f - ((progress-0.5f)/0.5f)) * outputHeight * 0.035f ;
            }
        } else {
            offset = 0f;
        }
    }

    @Override
    protected void onDestroy() {
        // The base onDestroy is not called; framebuffers are released and the program is deleted
        // here, guarded by initialized.
        releaseFramebuffers();
        if (initialized) {
            initialized = false;
            GLES20.glDeleteProgram(program);
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(videoWidthHandle, outputWidth);
        GLES20.glUniform1f(videoHeightHandle, outputHeight);
        // Direction and line width are sent as a constant 1 on every draw; only the offset and
        // size vary.
        GLES20.glUniform1f(directionHandle, 1.0f);
        GLES20.glUniform1f(lineWidthHandle, 1.0f);
        GLES20.glUniform1f(offsetHandle, offset);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // 获取 shader 中的参数
        directionHandle = GLES20.glGetUniformLocation(program, "direction");
        lineWidthHandle = GLES20.glGetUniformLocation(program, "lineWidth");
        offsetHandle = GLES20.glGetUniformLocation(program, "offset");
        videoWidthHandle = GLES20.glGetUniformLocation(program, "videoWidth");
        videoHeightHandle = GLES20.glGetUniformLocation(program, "videoHeight");
    }

}
