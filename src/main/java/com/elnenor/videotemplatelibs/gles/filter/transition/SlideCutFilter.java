/*
 * Transition built from the shared transition vertex shader and a slide-cut fragment shader. Every
 * override only defers to the base class, adding no uniforms of its own, and both flags return
 * false.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class SlideCutFilter extends TransitionFilter {
    public SlideCutFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.slideCutFragment);
    }

    protected void cleanup() {
        super.cleanup();
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
    }

    protected void onPostLink() {
        super.onPostLink();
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
