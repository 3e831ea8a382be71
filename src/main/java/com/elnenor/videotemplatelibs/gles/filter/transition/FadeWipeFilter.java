/*
 * Wipe transition that adds three float uniforms after the base progress upload. left and top are
 * fixed at 0, and alpha carries the current progress field each update.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class FadeWipeFilter extends TransitionFilter {
    private int leftLocation;
    private int topLocation;
    private int alphaLocation;

    public FadeWipeFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.fadeWipeFragment);
    }

    protected void cleanup() {
        super.cleanup();
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
        // The origin is pinned to 0,0 on every update; nothing here ever changes it.
        GLES20.glUniform1f(leftLocation, 0);
        GLES20.glUniform1f(topLocation, 0);
        // alpha follows progress without easing, so halfway through it is 0.5, unlike the
        // smoothstep used by the blur and move filters.
        GLES20.glUniform1f(alphaLocation, progress);
    }

    protected void onPostLink() {
        super.onPostLink();
        leftLocation = GLES20.glGetUniformLocation(getProgram(), "left");
        topLocation = GLES20.glGetUniformLocation(getProgram(), "top");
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
