/*
 * Uses the base vertex shader with the plain fragment shader and adds nothing of its own: cleanup,
 * progress and link hooks defer to the superclass, and both the task-queue and reversal flags are
 * false.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class PlainFilter extends TransitionFilter {

	public PlainFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.plainShader); }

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
