/*
 * Blurs a texture in two separable passes through the renderer, first horizontally and then
 * vertically. On each pass the second pass reads the texture produced by the first. The horizontal
 * flag, set before each drawFrame, decides in onDrawExtra which axis gets a one-texel offset.
 * setMatrix fits the output aspect into the view. setRadius limits the sample radius to 0..25.
 */
package com.elnenor.videotemplatelibs.gles.filter.g;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.IntRange;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

public class RadialBlurFilter extends SingleTextureFilter {
	/**
	 * Written by renderPass just before drawFrame and read by onDrawExtra during that draw, so it
	 * must be set before each pass.
	 */
	private boolean horizontal;
	private int radius = 18;
	private int radiusLocation, widthOffsetLocation, heightOffsetLocation;

	public RadialBlurFilter(Context context) {
		super(context, ResStringIds.radial_blur_vertex, ResStringIds.radial_blur_fragment);
		setDrawMode(2);
	}

	private int renderPass(int texture, boolean horizontal) {
		renderer.bind();
		renderer.setRenderFlags(true, true, true, true, true);
		renderer.setDepthFlags(true, true);
		renderer.setStencilFlags(true, true);
		this.horizontal = horizontal;
		drawFrame(texture, true);
		renderer.unbind();
		return renderer.getTextureId();
	}

	@Override
	public int drawToTexture(int texture) {
		if (!GLES20.glIsProgram(getProgram())) return texture;

		if (renderer != null) {
			// The output of the horizontal pass becomes the input of the vertical pass.
			int passTex = renderPass(texture, true);
			passTex = renderPass(passTex, false);
			return passTex;
		} else {
			return texture;
		}
	}

	@Override
	protected void setMatrix(boolean toFrameBuffer) {
		if (!isSizeValid(toFrameBuffer)) {
			return;
		}
		GLES20.glViewport(0, 0, toFrameBuffer ? getOutputWidth() : getViewWidth(), toFrameBuffer ? getOutputHeight() : getViewHeight());

		MatrixStack matrixStack = getDrawBuffer();
		matrixStack.setLookAt(0, 0, 3, 0, 0, 0, 0, 1, 0);

		// The names are swapped: w holds the height and h the width, so h ends up as height/width.
		// For a 1080x1920 view this gives h ≈ 1.778, and the projection spans -1..1 in x and -h..h
		// in y.
		float w = toFrameBuffer ? getOutputHeight() : getViewHeight();
		float h = toFrameBuffer ? getOutputWidth() : getViewWidth();
		h = w / h;

		matrixStack.setProjection(-1, 1, -h, h, 3, 7);

		// Scales the quad to the output aspect, and scales it up by at least 1 when the view is
		// taller than the texture. With a 720x1280 output, textureRatio ≈ 1.778 and w = max(1,
		// 1.778 / 1.778) = 1.
		float textureRatio = (float) outputHeight / outputWidth;
		w = Math.max(1, h / textureRatio);
		matrixStack.pushMatrix();
		matrixStack.scale(w, w, 1);
		matrixStack.scale(1, textureRatio, 1);
		GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getFinalMatrix(), 0);
		matrixStack.popMatrix();
	}

	@Override
	protected void onDrawExtra(boolean toFrameBuffer) {
		GLES20.glUniform1i(radiusLocation, radius);
		// Only one axis gets a nonzero step per pass. For example, a 720-wide output in the
		// horizontal pass gives a width offset of 1/720 ≈ 0.00139 and a height offset of 0.
		GLES20.glUniform1f(widthOffsetLocation, horizontal ? 1f / getOutputWidth() : 0);
		GLES20.glUniform1f(heightOffsetLocation, !horizontal ? 1f / getOutputHeight() : 0);
	}

	public void setRadius(@IntRange(from = 0, to = 25) int radius) {
		// Out-of-range values are clamped instead of rejected: 40 becomes 25, and -3 becomes 0.
		if (radius > 25) {
			radius = 25;
		} else if (radius < 0) {
			radius = 0;
		}
		this.radius = radius;
	}

	@Override
	protected void onPreLink() {
		vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.VERTICES);
		indexBuffer = BufferUtils.toShortBuffer(GeometryData.INDICES);
		coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.TEXTURE_COORDS);
	}

	@Override
	protected void onPostLink() {
		// The superclass locations are resolved first, and then the three blur uniforms are added.
		super.onPostLink();
		radiusLocation = GLES20.glGetUniformLocation(getProgram(), "uRadius");
		widthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "uWidthOffset");
		heightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "uHeightOffset");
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
