/*
 * Runs the vignette-glitch fragment shader with three fixed strengths: 0.6 for the vignette, 5.0
 * for aberration and 0.05 for glitch size. Their locations are read after the program links. Each
 * progress update re-sends the same values after the base uniforms, so only the base progress
 * changes from frame to frame.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class VignetteGlitchFilter extends TransitionFilter {

	private int vignetteLocation;
	private int aberrationLocation;
	private int glitchSizeLocation;

	public VignetteGlitchFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.vignetteGlitchShader); }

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

		GLES20.glUniform1f(vignetteLocation, 0.6f);
		GLES20.glUniform1f(aberrationLocation, 5.0f);
		GLES20.glUniform1f(glitchSizeLocation, 0.05f);
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();

		vignetteLocation = GLES20.glGetUniformLocation(getProgram(), "vVignetteStrength");
		aberrationLocation = GLES20.glGetUniformLocation(getProgram(), "vAberrationStrength");
		glitchSizeLocation = GLES20.glGetUniformLocation(getProgram(), "vGlitchSize");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
