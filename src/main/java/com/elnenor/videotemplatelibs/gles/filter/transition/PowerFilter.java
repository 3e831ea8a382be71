/*
 * Runs the power fragment shader and sets its "power" uniform to a fixed 5.0 on every progress
 * update, after the base uniforms. The location is read once the program links; if the uniform is
 * missing the location is -1, which GL silently ignores.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class PowerFilter extends TransitionFilter {

	private int powerLocation;

	public PowerFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.powerShader); }

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);

		GLES20.glUniform1f(powerLocation, 5.0f);
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		powerLocation = GLES20.glGetUniformLocation(getProgram(), "power");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
