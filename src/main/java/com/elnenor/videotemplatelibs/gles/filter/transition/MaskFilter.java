/*
 * Runs the mask fragment shader, which samples a mask texture on unit 2 alongside the two
 * transition textures. onPostLink finds the "maskTexture" sampler, bindTextures binds the mask
 * after the base textures, and cleanup unbinds unit 2 and returns to unit 0. A helper texture
 * filter is created at surface creation and destroyed with this one.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;

import app.video.decode.TaskHolder;
import app.res.ids.ResStringIds;

import javax.microedition.khronos.egl.EGLConfig;

public class MaskFilter extends TransitionFilter {

	private TextureFilter maskFilter;
	private TaskHolder maskSource;
	private volatile TaskHolder.Marker maskListener;
	private float lastProgress;
	private int maskTextureId;

	private int maskLocation;

	public MaskFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.maskShader); }

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void cleanup() {
		super.cleanup();

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Resetting the active unit to 0 keeps later binds from landing on the mask unit.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}

	@Override
	public int drawToTexture(int textureId1, int textureId2) {
		// a mask source or listener is not supported and fails with a NullPointerException
		if (maskSource != null) {
			if (maskListener != null) {
				throw null;
			}
			throw null;
		}
		if (maskListener != null) {
			throw null;
		}
		return super.drawToTexture(textureId1, textureId2);
	}

	@Override
	protected void bindTextures(int textureId1, int textureId2) {
		super.bindTextures(textureId1, textureId2);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
		// The sampler receives the unit index 2, matching GL_TEXTURE2 above.
		GLES20.glUniform1i(maskLocation, 2);
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);
	}

	@Override
	public void setProgress(float progress) {
		super.setProgress(progress);

		if (lastProgress > progress && maskSource != null) {
			throw null;
		}
		// Stored so the next call can compare against it; a drop such as 0.9 followed by 0.1
		// counts as moving backwards.
		lastProgress = progress;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Needs onSurfaceCreated to have run first, since maskFilter is built there.
		maskFilter.destroy();
		if (maskSource != null) {
			throw null;
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		maskLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
	}

	@Override
	public void setViewSize(int width, int height) {
		super.setViewSize(width, height);
	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {
		super.onSurfaceCreated(config);
		maskFilter = new TextureFilter(getContext());
		maskFilter.onSurfaceCreated(null);
	}
}
