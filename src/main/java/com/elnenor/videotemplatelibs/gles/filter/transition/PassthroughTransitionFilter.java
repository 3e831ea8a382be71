/*
 * Transition that pairs the shared vertex shader resource with its own fragment shader and runs
 * without the task queue; all other behavior, view size included, comes from the base
 * TransitionFilter.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class PassthroughTransitionFilter extends TransitionFilter {

    public PassthroughTransitionFilter(Context context) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdUpperDAlt);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
    }
}
