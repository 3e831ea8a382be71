/*
 * Draws a transition with the aspect-background fragment shader, feeding it the output aspect
 * ratio and a background colour. onInit fills the colour as opaque black and onPostLink finds both
 * uniform locations. setProgressUniform then uploads both after the base uniforms, so it depends
 * on the other two having run.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class AspectBackgroundFilter extends TransitionFilter {

	private int ratioLocation;
	private int bgColorLocation;
	private float[] bgColor;

	public AspectBackgroundFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.aspectBackgroundShader); }

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);
		// Float division, so 1920 by 1080 gives about 1.778; a zero height gives Infinity, or NaN
		// when the width is also zero.
		float aspectRatio = (float)outputWidth / (float)outputHeight;
		GLES20.glUniform1f(ratioLocation, aspectRatio);

		GLES20.glUniform4fv(bgColorLocation, 1, bgColor, 0);
	}

	@Override
	protected void onInit() {
		super.onInit();
		bgColor = new float[4];

		bgColor[0] = 0.0f;
		bgColor[1] = 0.0f;
		bgColor[2] = 0.0f;
		bgColor[3] = 1.0f;
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");

		bgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
