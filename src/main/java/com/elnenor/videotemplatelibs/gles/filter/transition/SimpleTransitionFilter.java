/*
 * Transition that keeps every base TransitionFilter step and supplies only its own fragment shader
 * resource, with the shared vertex shader resource, no task queue and no reversal.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class SimpleTransitionFilter extends TransitionFilter {

    public SimpleTransitionFilter(Context context) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdUpperBAlt);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        super.setProgressUniform(reversed);
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();
    }

    @Override
    protected boolean isReversed() {
        return false;
    }
}
