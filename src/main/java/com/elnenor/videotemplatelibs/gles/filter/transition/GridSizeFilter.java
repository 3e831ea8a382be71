package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import app.res.ids.ResStringIds;

/**
 * sends a fixed 4x4 grid size to the shader
 */
public class GridSizeFilter extends TransitionFilter {

	private int[] size;
	private int sizeLocation;

	public GridSizeFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.gridSizeShader); }

	@Override
	protected boolean usesTaskQueue() {
		return false;
	}

	@Override
	protected void setProgressUniform(boolean reversed) {
		super.setProgressUniform(reversed);

		// two ints go to an ivec2 uniform; size only exists after onInit, so onInit must run first
		GLES20.glUniform2iv(sizeLocation, 1, size ,0);
	}

	@Override
	protected void onInit() {
		super.onInit();
		size = new int[2];

		size[0] = 4;
		size[1] = 4;
	}

	@Override
	protected void onPostLink() {
		super.onPostLink();
		sizeLocation = GLES20.glGetUniformLocation(getProgram(), "size");
	}

	@Override
	protected boolean isReversed() {
		return false;
	}

}
