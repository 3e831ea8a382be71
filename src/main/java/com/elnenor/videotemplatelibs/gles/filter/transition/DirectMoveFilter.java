/*
 * Drives a directional move transition. Each progress update eases the raw progress with
 * smoothstep and lets the base class upload it. It then maps the eased value piecewise onto a move
 * offset and uploads that offset together with the construction-time frame size. onPostLink
 * resolves every location itself without calling the base version, so the shader must declare
 * these exact names, including the lower-case moveprogress.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class DirectMoveFilter extends TransitionFilter {
    private int directLocation;
    private float[] sizeValues;
    private int moveProgressLocation;

    public DirectMoveFilter(Context context, int w, int h) {
        super(context, ResStringIds.directMoveVertex, ResStringIds.directMoveFragment);
        sizeValues = new float[]{w, h};
    }

    @Override
    protected void setProgressUniform(boolean reverse) {
        // Smoothstep easing 3p²−2p³ replaces the progress field before the base upload; for
        // example, 0.25 becomes 0.15625.
        progress = (float) (Math.pow(progress, 2.0) * (3.0f - 2.0f * progress));
        super.setProgressUniform(reverse);

        // 对平滑后的进度做分段线性映射，得到移动进度
        float moveProgress = 0;
        // The offset starts at 0, dips to −0.1 at 0.1 and climbs to 0.5 at 0.4. Just past 0.4 it
        // jumps to about −0.8, rises to 0.05 at 0.8, falls to −0.02 at 0.9 and reaches 0 at 1.0.
        // Values above 1.0 match no branch and leave it at 0.
        if (progress <= 0.1f) {
            moveProgress = - progress;
        } else if (progress > 0.1f && progress <= 0.4f) {
            moveProgress = progress * 2.0f - 0.30f;
        } else if (progress > 0.4f && progress <= 0.8f) {
            moveProgress = progress * 2.125f - 1.65f;
        } else if (progress > 0.8f && progress <= 0.9f) {
            moveProgress = - 0.7f * progress + 0.61f;
        } else if (progress > 0.9f && progress <= 1.0f) {
            moveProgress = 0.2f * progress - 0.20f;
        }
        GLES20.glUniform1f(moveProgressLocation, moveProgress);
        // direct gets the constructor's width and height unchanged on every update; only
        // moveprogress varies over time.
        GLES20.glUniform2fv(directLocation, 1, sizeValues, 0);
    }

    protected void onPostLink() {
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "position");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");

        textureFrontLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture1");
        textureBackLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");

        moveProgressLocation = GLES20.glGetUniformLocation(getProgram(), "moveprogress");
        directLocation = GLES20.glGetUniformLocation(getProgram(), "direct");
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
