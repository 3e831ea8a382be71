/*
 * Blurs a single texture, using the gaussian blur shaders, with a blur strength driven by a
 * progress value. setProgress and setInterpolator only store state. onDrawExtra turns that state
 * into the GaussianSigma uniform on each draw. onPreLink builds the shared quad geometry buffers.
 * onPostLink resolves the attribute and uniform locations that the draw uses.
 */
package com.elnenor.videotemplatelibs.gles.filter.g;

import android.content.Context;
import android.opengl.GLES20;
import android.view.animation.Interpolator;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;

public class GaussianBlurFilter extends SingleTextureFilter {
	private Interpolator interpolator;
	/**
	 * Defaults to 1, which gives the largest sigma (4.5) when setProgress is never called.
	 */
	private float progress = 1f;
	private int gaussianSigmaLocation;

	public GaussianBlurFilter(Context context) {
		super(context, ResStringIds.gaussian_blur_vertex, ResStringIds.gaussian_blur_fragment);
		setClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	protected void onDrawExtra(boolean toFrameBuffer) {
		// Progress is optionally eased by the interpolator, then scaled by 0.5 * 9 = 4.5. For
		// example, progress 0.5 with no interpolator gives sigma 2.25.
		float p = progress;
		if (interpolator != null) {
			p = interpolator.getInterpolation(progress);
		}
		p *= 0.5f;
		p *= 9f;
		GLES20.glUniform1f(gaussianSigmaLocation, p);
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	@Override
	protected void onPreLink() {
		vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.VERTICES);
		indexBuffer = BufferUtils.toShortBuffer(GeometryData.INDICES);
		coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.TEXTURE_COORDS);
	}

	@Override
	protected void onPostLink() {
		// Every location is looked up here without calling super.onPostLink(), so these names must
		// match the gaussian blur shader sources.
		positionLocation = GLES20.glGetAttribLocation(getProgram(), "position");
		coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
		matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
		textureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");

		gaussianSigmaLocation = GLES20.glGetUniformLocation(getProgram(), "GaussianSigma");
	}

	@Override
	protected boolean usesFramebuffer() {
		return false;
	}

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}
}
