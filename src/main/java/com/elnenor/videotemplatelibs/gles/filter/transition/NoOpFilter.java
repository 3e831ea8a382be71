/*
 * Combines the base vertex shader with the no-op fragment shader and sets no extra uniforms; its
 * cleanup, progress and link hooks just call the superclass, and it reports no task queue and no
 * reversal.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class NoOpFilter extends TransitionFilter {
	public NoOpFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.noOpShader); }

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
