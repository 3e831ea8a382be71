/*
 * Runs the rotation-scale fragment shader with a fixed rotation of 6.0 and scale of 1.2. It also
 * passes the output width and height as floats, and re-sends all four on every progress update.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class RotationScaleFilter extends TransitionFilter {

	private int rotationLocation;
	private int scaleLocation;

	private int textureWLocation;
	private int textureHLocation;

	public RotationScaleFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.rotationScaleShader); }

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);
		GLES20.glUniform1f(rotationLocation, 6.0f);
		GLES20.glUniform1f(scaleLocation, 1.2f);
		// Sent as separate float uniforms, so a 1080-pixel-wide output arrives as 1080.0.
		GLES20.glUniform1f(textureWLocation, getOutputWidth());
		GLES20.glUniform1f(textureHLocation, getOutputHeight());
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		// GLES30 extends GLES20, so this is the same lookup used elsewhere, and the locations work
		// with the GLES20 setters.
		rotationLocation = GLES30.glGetUniformLocation(getProgram(), "rotation");
		scaleLocation = GLES30.glGetUniformLocation(getProgram(), "scale");

		textureWLocation = GLES30.glGetUniformLocation(getProgram(), "textureW");
		textureHLocation = GLES30.glGetUniformLocation(getProgram(), "textureH");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
