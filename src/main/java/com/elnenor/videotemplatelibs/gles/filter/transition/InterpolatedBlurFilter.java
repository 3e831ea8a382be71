/*
 * Chains a timed radial blur into a Gaussian blur, and also acts as the Gaussian stage's
 * interpolator. The radial stage takes both input textures, and its single output feeds the
 * Gaussian stage. Only the radial stage receives the start time and duration. On each
 * updateProgress its progress is copied into the Gaussian stage, so the second stage follows the
 * first stage's clock. Sizes, the renderer and surface creation go to both stages.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.view.animation.Interpolator;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.g.GaussianBlurFilter;

import app.render.framebuffer.AbstractFrameBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class InterpolatedBlurFilter extends TransitionFilter implements Interpolator {

	private TimedRadialBlurFilter firstFilter;
	private GaussianBlurFilter secondFilter;

	public InterpolatedBlurFilter(Context context) {
		super(context);
		firstFilter = new TimedRadialBlurFilter(context);
		secondFilter = new GaussianBlurFilter(context);
	}

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	public void setRenderer(AbstractFrameBuffer renderer) {
		firstFilter.setRenderer(renderer);
		secondFilter.setRenderer(renderer);
	}

	@Override
	public void setOutputSize(int width, int height) {
		super.setOutputSize(width, height);
		firstFilter.setOutputSize(width, height);
		secondFilter.setOutputSize(width, height);
	}

	@Override
	public int drawToTexture(int textureId1, int textureId2) {
		int texture = firstFilter.drawToTexture(textureId1, textureId2);
		// The Gaussian stage takes a single texture, unlike the two-input radial stage.
		texture = secondFilter.drawToTexture(texture);

		return texture;
	}

	@Override
	public void setDuration(long currTime) {
		super.setDuration(currTime);
		firstFilter.setDuration(currTime);
	}

	@Override
	public void setStartTime(long startTime) {
		super.setStartTime(startTime);
		firstFilter.setStartTime(startTime);
	}

	@Override
	public void updateProgress(long currTime) {
		super.updateProgress(currTime);
		firstFilter.updateProgress(currTime);
		// This has to follow the radial stage's own update, or the Gaussian stage would receive
		// the previous frame's progress.
		secondFilter.setProgress(firstFilter.getProgress());
	}

	@Override
	public void destroy() {
		super.destroy();
		if (firstFilter != null) {
			firstFilter.destroy();
		}
		if (secondFilter != null) {
			secondFilter.destroy();
		}
	}

	@Override
	public float getInterpolation(float t) {
		// Works out to 0.5 * (1 - cos(2πt)), a curve that rises and falls back: t = 0 gives 0,
		// 0.25 gives 0.5, 0.5 gives 1, and 1 gives 0 again.
		return  (float)(-0.5 * (Math.cos(Math.PI * ((double)t) / 0.5) - 1.0) + 0);
	}

	@Override
	public void setSize(int width, int height) {
		firstFilter.setSize(width, height);
		secondFilter.setSize(width, height);
	}

	@Override
	public void setViewSize(int width, int height) {
		super.setViewSize(width, height);
		firstFilter.setViewSize(width, height);
		secondFilter.setViewSize(width, height);
	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {
		firstFilter.onSurfaceCreated(config);
		secondFilter.onSurfaceCreated(config);
		secondFilter.setInterpolator(this);
	}

	@Override
	protected boolean isReversed() {
		return false;
	}
}
