/*
 * Transition that differs from the base TransitionFilter only in its fragment shader resource,
 * running without the task queue and never reversed; its cleanup, uniform and link hooks just call
 * the base versions.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class PlainTransitionFilter extends TransitionFilter {

    public PlainTransitionFilter(Context context) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdUpperFAlt);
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
