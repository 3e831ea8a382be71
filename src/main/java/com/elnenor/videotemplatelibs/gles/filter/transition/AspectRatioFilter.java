/*
 * Runs the aspect-ratio fragment shader and passes it the output width divided by height each time
 * the progress uniforms are set. The "ratio" location is read once after linking and reused every
 * frame.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class AspectRatioFilter extends TransitionFilter {

	private int ratioLocation;

	public AspectRatioFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.aspectRatioShader); }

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
		// Both sides are cast first, so 720 by 1280 gives 0.5625 rather than the integer result 0.
		float aspectRatio = (float)getOutputWidth() / (float)getOutputHeight();
		GLES20.glUniform1f(ratioLocation, aspectRatio);
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
