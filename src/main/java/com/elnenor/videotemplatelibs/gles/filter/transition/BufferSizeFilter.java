/*
 * Transition built from the shared transition vertex shader and a buffer-size fragment shader.
 * After the base progress uniform, each update adds two float uniforms, bufferW and bufferH, whose
 * locations are resolved once the base link hook has run.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class BufferSizeFilter extends TransitionFilter {
    private int bufferWLocation;
    private int bufferHLocation;

    public BufferSizeFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.bufferSizeFragment);
    }

    protected void cleanup() {
        super.cleanup();
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);

        // Both values come from integer getters and are widened to float on upload.
        GLES20.glUniform1f(bufferWLocation, getOutputTexture());
        GLES20.glUniform1f(bufferHLocation, getTextureId());
    }

    protected void onPostLink() {
        // Base locations are resolved first, then the two extra ones; a name absent from the
        // shader yields −1, and GL silently ignores uploads to location −1.
        super.onPostLink();
        bufferWLocation = GLES20.glGetUniformLocation(getProgram(), "bufferW");
        bufferHLocation = GLES20.glGetUniformLocation(getProgram(), "bufferH");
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
