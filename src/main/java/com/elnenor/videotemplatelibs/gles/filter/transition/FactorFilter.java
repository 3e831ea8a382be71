/*
 * Transition built from the shared transition vertex shader and a factor fragment shader. It adds
 * one float uniform, vFactor, after the base progress upload.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class FactorFilter extends TransitionFilter {
    private int vFactorLocation;

    public FactorFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.factorFragment);
    }

    protected void cleanup() {
        super.cleanup();
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);

        // Always 3 on each update, independent of progress.
        GLES20.glUniform1f(vFactorLocation, 3f);
    }

    protected void onPostLink() {
        super.onPostLink();
        // Looked up after the base locations; if the shader lacks vFactor this is −1 and the
        // upload is ignored.
        vFactorLocation = GLES20.glGetUniformLocation(getProgram(), "vFactor");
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
