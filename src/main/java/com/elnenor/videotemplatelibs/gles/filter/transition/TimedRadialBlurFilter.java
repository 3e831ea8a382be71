/*
 * Runs the timed radial-blur shader with a blur strength that follows a cosine curve of progress,
 * peaking halfway and returning to zero. Each progress update uploads an opaque white opacity, the
 * output size, the strength pair and a fixed centre at (0.5, 0.0). It reports neither a task queue
 * nor framebuffer use.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class TimedRadialBlurFilter extends TransitionFilter {

	private int radialCenterLocation;

	private int blurSpanLocation;

	private int opacityLocation;

	private int bufferSizeLocation;

	public TimedRadialBlurFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.timedRadialBlurShader); }

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected boolean usesFramebuffer() { return false; }

	/**
	 * Cosine ease-in-out: begin plus change times (1 - cos(π·time/duration)) / 2.
	 */
	private float cosineEase(float begin, float change, float duration, float time) {
		return (float)(-change / 2.0 * (Math.cos(Math.PI * (double)time / duration) - 1.0) + begin);
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);

		// With duration 0.5 the curve makes a full cycle over progress 0 to 1: 0 gives 0, 0.25
		// gives 0.095, 0.5 gives the peak 0.19, and 1 gives 0.
		float blurFactor = cosineEase(0.0f, 1.0f, 0.5f, progress) * 0.19f;

		float[] opacityColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
		GLES20.glUniform4fv(opacityLocation, 1, opacityColor, 0);

		GLES20.glUniform2fv(bufferSizeLocation, 1, new float[]{getOutputWidth(), getOutputHeight()}, 0);

		GLES20.glUniform2fv(blurSpanLocation, 1, new float[]{blurFactor, 0.0f}, 0);

		GLES20.glUniform2fv(radialCenterLocation, 1, new float[]{0.5f, 0.0f}, 0);
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		opacityLocation = GLES20.glGetUniformLocation(getProgram(), "u_opacityA");
		bufferSizeLocation = GLES20.glGetUniformLocation(getProgram(), "bufferWH");
		blurSpanLocation = GLES20.glGetUniformLocation(getProgram(), "blurSpanStrength");
		radialCenterLocation = GLES20.glGetUniformLocation(getProgram(), "radialBlurCenter");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
