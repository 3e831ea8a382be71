/*
 * Pairs the base vertex shader with the basic fragment shader and adds no uniforms of its own: the
 * cleanup, progress and link hooks only call the superclass, and it reports neither a task queue
 * nor reversal.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class BasicFilter extends TransitionFilter {

	public BasicFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.basicShader); }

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
