/*
 * Zoom transition that uploads a fixed zoom_quickness of 0.6 after the base progress uniform. It
 * turns blending on during each progress update and off again in cleanup, so blending is active
 * between those two calls.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class ZoomFilter extends TransitionFilter {
    private int zoomQuicknessLocation;

    public ZoomFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.zoomFragment);
    }

    protected void cleanup() {
        super.cleanup();
        // Turns blending off after the base cleanup, so it does not stay on for whatever draws
        // next.
        setBlendEnabled(false);
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
        GLES20.glUniform1f(zoomQuicknessLocation, 0.6f);
        // Blending is enabled after the uniforms are uploaded, and cleanup disables it again.
        setBlendEnabled(true);
    }

    protected void onPostLink() {
        super.onPostLink();
        // GLES30 extends GLES20 on Android, so this is the same glGetUniformLocation call as in
        // the other filters.
        zoomQuicknessLocation = GLES30.glGetUniformLocation(getProgram(), "zoom_quickness");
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
