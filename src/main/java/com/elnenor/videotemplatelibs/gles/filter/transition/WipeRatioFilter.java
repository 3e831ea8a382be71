/*
 * Wipe transition with an aspect correction. After the base progress upload it sets left and top
 * to 0, alpha to the current progress and ratio to output width over height.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class WipeRatioFilter extends TransitionFilter {
    private int leftLocation;
    private int topLocation;
    private int alphaLocation;
    private int ratioLocation;

    public WipeRatioFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.wipeRatioFragment);
    }

    protected void cleanup() {
        super.cleanup();
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
        // Recomputed on every update from the output size; for example, 1080×1920 gives 0.5625. A
        // height of 0 makes float division give infinity or NaN instead of throwing.
        float ratio = (float)getOutputWidth()/getOutputHeight();
        GLES20.glUniform1f(leftLocation, 0);
        GLES20.glUniform1f(topLocation, 0);
        // alpha is the progress field as is; this class applies no easing.
        GLES20.glUniform1f(alphaLocation, progress);
        GLES20.glUniform1f(ratioLocation, ratio);
    }

    protected void onPostLink() {
        super.onPostLink();
        leftLocation = GLES20.glGetUniformLocation(getProgram(), "left");
        topLocation = GLES20.glGetUniformLocation(getProgram(), "top");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
        // Resolved after the base link hook, so the base locations are already set.
        ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");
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
