/*
 * Draws an ImageFrame as a GL texture on top of DefaultFilter. setImage uploads the frame into a
 * new texture, deleting the previous one, and rebuilds the texture matrix for rotation and flip.
 * render draws that texture over the Drawable2d quad with an identity vertex matrix. All of these
 * calls issue GL commands, so they need a thread with a current GL context.
 */
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GlUtil;

import java.nio.ByteBuffer;

public class ImageTextureFilter extends DefaultFilter implements ImageRenderer {
	private int textureId;
	private float[] vertexMatrix = {
			1f, 0f, 0f, 0f,
			0f, 1f, 0f, 0f,
			0f, 0f, 1f, 0f,
			0f, 0f, 0f, 1f
	};
	private float[] textureMatrix = {
			1f, 0f, 0f, 0f,
			0f, 1f, 0f, 0f,
			0f, 0f, 1f, 0f,
			0f, 0f, 0f, 1f
	};
	private Drawable2d drawable = new Drawable2d();

	public ImageTextureFilter(Context context) {
		super(context);
	}

	@Override
	public void render() {
		drawTexture(getTextureId(), textureMatrix);
	}

	@Override
	public void setViewSize2(int w, int h) {
		setViewSize(w, h);
	}

	@Override
	public void setImage(ImageFrame ima) {
		// The previous texture is deleted first, so repeated setImage calls leave only one texture
		// alive.
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
		}
		if (ima.data instanceof byte[]) {
			// byte[] data is uploaded as a GL_RGBA pixel buffer of the frame's width and height,
			// not decoded as an encoded image.
			textureId = GlUtil.createIndexTexture(ima.width, ima.height, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_RGBA, ByteBuffer.wrap((byte[])ima.data));
		} else {
			textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, (Bitmap) ima.data);
		}
		// Rotation and flip turn around the texture centre (0.5, 0.5). textureMatrix is
		// reset on every call, so only the current image's transform applies.
		Matrix.setIdentityM(textureMatrix, 0);
		Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0);
		Matrix.rotateM(textureMatrix, 0, ima.rotation, 0, 0, 1);
		// 1 mirrors horizontally, 2 vertically and 3 both. Other values apply no flip.
		if (ima.flipMode == 1) {
			Matrix.scaleM(textureMatrix, 0, -1, 1, 1);
		} else if (ima.flipMode == 2) {
			Matrix.scaleM(textureMatrix, 0, 1, -1, 1);
		} else if (ima.flipMode == 3) {
			Matrix.scaleM(textureMatrix, 0, -1, -1, 1);
		}
		Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0);
	}

	@Override
	protected int createProgram(Context context) {
		return createProgram2(context);
	}

	/**
	 * @param tex_id texture to draw
	 * @param tex_matrix texture transform matrix
	 */
	public void drawTexture(final int tex_id, final float[] tex_matrix) {
		// vertexMatrix stays identity, so only tex_matrix transforms the image.
		onDraw(	vertexMatrix,
				drawable.getVertexArray(),
				0,
				drawable.getVertexCount(),
				drawable.getCoordsPerVertex(),
				drawable.getVertexStride(),
				tex_matrix,
				drawable.getTexCoordArray(),
				tex_id,
				drawable.getTexCoordStride());
	}

	public int getTextureId() {
		return textureId;
	}

	@Override
	public void releaseProgram() {
		super.releaseProgram();
		drawable = null;
		vertexMatrix = null;
	}
}
