/*
 * Runs the channel-offset fragment shader with two fixed offsets, one for the blue channel and one
 * for the red, set next to the base progress uniforms. Both locations are found after linking.
 * Each progress update re-sends the same two constants, so only the base uniforms change over
 * time.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

public class ChannelOffsetFilter extends TransitionFilter {

	private int bOffsetLocation;
	private int rOffsetLocation;

	public ChannelOffsetFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.channelOffsetShader); }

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
		GLES20.glUniform1f(bOffsetLocation, 0.05f);
		GLES20.glUniform1f(rOffsetLocation, 0.1f);
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();

		bOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "bOffset");
		rOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "rOffset");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
