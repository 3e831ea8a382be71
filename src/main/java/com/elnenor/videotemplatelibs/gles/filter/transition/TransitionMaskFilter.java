/*
 * Runs the transition-mask shader with a solid colour uniform that is either opaque black or
 * opaque white. The constructor reduces any requested type to one of these two. setProgressUniform
 * then picks the matching colour each frame, after the base uniforms.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.GPUTransitionFilterType;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class TransitionMaskFilter extends TransitionFilter {

	private GPUTransitionFilterType transitionType;
	private int maskLocation;

	public TransitionMaskFilter(Context context, GPUTransitionFilterType type) {
		super(context, ResStringIds.baseVertexShader, ResStringIds.transitionMaskShader);
		transitionType = GPUTransitionFilterType.BLACK;

		setTransitionType(type);
	}

	private void setTransitionType(GPUTransitionFilterType type) {
		// Any type other than BLACK, including null, becomes WHITE, so later checks only ever see
		// these two values.
		if (type != GPUTransitionFilterType.BLACK) {
			transitionType = GPUTransitionFilterType.WHITE;
		} else {
			transitionType = type;
		}
	}

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);

		float[] color = BLACK_COLOR;
		if (transitionType == GPUTransitionFilterType.BLACK) {
		} else {
			color = WHITE_COLOR;
		}
		GLES20.glUniform4fv(maskLocation, 1, color, 0);
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		maskLocation = GLES20.glGetUniformLocation(getProgram(), "mask");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

	/**
	 * Shared by all instances; they are only read when uploaded and never written.
	 */
	private static final float[] BLACK_COLOR = {0.0f, 0.0f, 0.0f, 1.0f};
	private static final float[] WHITE_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};
}
