/*
 * Drives a blur transition between two textures. Each progress update first eases the raw progress
 * with a smoothstep curve and hands it to the base class. It then maps the eased value piecewise
 * onto a blur strength that rises, peaks and falls back to zero, and uploads that strength scaled
 * by the frame size as a two-component uniform. onPostLink resolves every attribute and uniform
 * location itself instead of calling the base version, so the shader must declare exactly these
 * names.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class BlurSpanFilter extends TransitionFilter {
    private float[] sizeValues;
    private int blurSpanStrengthLocation;

    public BlurSpanFilter(Context context, int w, int h) {
        super(context, ResStringIds.blurSpanVertex, ResStringIds.blurSpanFragment);
        // Absolute values keep the blur extent non-negative even when a negative width or height
        // is passed in.
        sizeValues = new float[]{Math.abs(w), Math.abs(h)};
    }

    @Override
    protected void setProgressUniform(boolean reverse) {
        // Smoothstep easing 3p²−2p³: 0.5 stays 0.5 and 0.25 becomes 0.15625; the shared progress
        // field is overwritten before the base call runs.
        progress = (float) (Math.pow(progress, 2.0) * (3.0f - 2.0f * progress));
        super.setProgressUniform(reverse);
        // 对平滑后的进度做分段线性映射，得到模糊强度
        float blurProgress = 0;
        // Strength is 0 up to 0.1 and climbs to 0.9 at 0.4. Just past 0.4 it jumps to nearly 1.0,
        // then falls to 0 at 0.8 (−2.5·0.8+2) and stays 0 above that; for example, eased 0.25
        // gives 3·0.25−0.3 = 0.45.
        if (progress <= 0.1) {
            blurProgress = 0;
        } else if (progress > 0.1 && progress <= 0.4) {
            blurProgress = 3 * progress - 0.3f;
        } else if (progress > 0.4 && progress <= 0.8) {
            blurProgress = -2.5f * progress + 2;
        } else if (progress > 0.8 && progress <= 0.9) {
            blurProgress = 0;
        } else if (progress > 0.9 && progress <= 1.0) {
            blurProgress = 0;
        }
        // Each axis is size × strength × 0.2; for example, a width of 1080 at strength 0.45 gives
        // 97.2, and strength 0 gives no blur at all.
        GLES20.glUniform2f(blurSpanStrengthLocation, sizeValues[0] * blurProgress * 0.1f * 2.0f, sizeValues[1] * blurProgress * 0.1f * 2.0f);
    }

    protected void onPostLink() {
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "position");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");

        textureFrontLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture1");
        textureBackLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");

        blurSpanStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "blurSpanStrength");
    }

    /**
     * 像素翻转
     *
     * @return true - 翻转，false - 不翻转
     */
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }
}
