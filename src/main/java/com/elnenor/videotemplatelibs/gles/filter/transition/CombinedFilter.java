/*
 * Chains a page-flip transition into a radial blur: the page flip mixes the two input textures,
 * and its output becomes both inputs of the blur. The composite compiles no shader of its own, and
 * its uniform and link hooks are empty. It forwards sizing, renderer, surface creation and timing
 * calls to both stages so they share one clock, and it destroys both along with itself.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.render.framebuffer.AbstractFrameBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class CombinedFilter extends TransitionFilter {

	private PageFlipFilter firstFilter;
	private RadialBlurFilter secondFilter;
	private boolean reverseOrder;

	/**
	 * The reverse flag goes to the page-flip stage; the blur stage is built with fixed arguments.
	 */
	public CombinedFilter(Context context, boolean reverse) {
		super(context);
		this.reverseOrder = reverse;
		firstFilter = new PageFlipFilter(context, reverse);
		secondFilter = new RadialBlurFilter(context, 0.5f, 0.5f);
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
		// Passing the same texture twice gives the blur the single page-flip result as both of its
		// inputs.
		texture = secondFilter.drawToTexture(texture, texture);

		return texture;
	}

	@Override
	public void setDuration(long currTime) {
		super.setDuration(currTime);
		firstFilter.setDuration(currTime);
		secondFilter.setDuration(currTime);
	}

	@Override
	public void setProgress(float progress) {
		super.setProgress(progress);
		firstFilter.setProgress(progress);
		secondFilter.setProgress(progress);
	}

	@Override
	public void setStartTime(long startTime) {
		super.setStartTime(startTime);
		firstFilter.setStartTime(startTime);
		secondFilter.setStartTime(startTime);
	}

	@Override
	public void updateProgress(long currTime) {
		super.updateProgress(currTime);
		firstFilter.updateProgress(currTime);
		secondFilter.updateProgress(currTime);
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
	public void setSize(int width, int height) {
		// Only the children are resized here; the superclass size is left as it was.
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
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {

	}

	@Override
	protected void onPostLink() {}
}
