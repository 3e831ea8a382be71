/*
 * Runs the second radial-blur fragment shader around a centre given at construction, with a blur
 * strength that rises and falls with progress. Each progress update recomputes the strength. It
 * then uploads an opaque white opacity colour, the output size in pixels, the strength pair and
 * the centre. All four locations are fetched once after linking.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class RadialBlurFilter2 extends TransitionFilter {

	private float[] radialCenter;
	private int radialCenterLocation;
	private float[] blurParams;
	private int blurSpanLocation;

	private float[] opacityColor;
	private int opacityLocation;

	private int bufferSizeLocation;

	public RadialBlurFilter2(Context context, float centerX, float centerY) {
		super(context, ResStringIds.baseVertexShader, ResStringIds.radialBlur2Shader);
		radialCenter = new float[]{centerX, centerY};
		opacityColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
		// Only the first entry is rewritten on each frame; the second stays 0.
		blurParams = new float[]{0.19f, 0.0f};
	}

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);

		// The strength is 0 up to 0.1, ramps up to 0.19 at 0.4 (0.25 gives about 0.095), ramps
		// back to 0 at 0.8, then stays 0. Progress above 1.0 matches no branch and keeps the last
		// value.
		if (progress<=0.1f){
			blurParams[0] = 0;
		}else if (progress>0.1f && progress<=0.4f){
			blurParams[0] = 0.6333f * progress - 0.06333f;
		}else if (progress>0.4f && progress<=0.8f){
			blurParams[0] = -0.475f* progress + 0.38f;
		}else if (progress>0.8f && progress<=0.9f){
			blurParams[0] = 0;
		}else if (progress>0.9f && progress<=1.0f) {
			blurParams[0] = 0;
		}
		GLES20.glUniform4fv(opacityLocation, 1, opacityColor, 0);
		GLES20.glUniform2fv(bufferSizeLocation, 1, new float[]{getOutputWidth(), getOutputHeight()}, 0);
		GLES20.glUniform2fv(blurSpanLocation, 1, blurParams, 0);
		GLES20.glUniform2fv(radialCenterLocation, 1, radialCenter, 0);
	}

	@Override
	public void updateProgress(long currTime) {
		super.updateProgress(currTime);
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
