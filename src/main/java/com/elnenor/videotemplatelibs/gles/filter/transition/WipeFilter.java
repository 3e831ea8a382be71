/*
 * Wipe transition that adds three float uniforms after the base progress upload. left and top are
 * fixed at 0, and alpha carries the current progress.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class WipeFilter extends TransitionFilter {
    private int leftLocation;
    private int topLocation;
    private int alphaLocation;

    public WipeFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.wipeFragment);
    }

    protected void cleanup() {
        super.cleanup();
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
        // The origin is pinned to 0,0 on every update.
        GLES20.glUniform1f(leftLocation, 0);
        GLES20.glUniform1f(topLocation, 0);
        // alpha is the progress field unchanged, so a quarter of the way through it is 0.25.
        GLES20.glUniform1f(alphaLocation, progress);
    }

    protected void onPostLink() {
        super.onPostLink();
        leftLocation = GLES20.glGetUniformLocation(getProgram(), "left");
        topLocation = GLES20.glGetUniformLocation(getProgram(), "top");
        // All three names must exist in the wipe fragment shader, or their locations come back as
        // −1.
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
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
