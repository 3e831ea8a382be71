/*
 * Runs a per-frame beauty chain: face-shape filters from a BeautifyFilterGroup, then a makeup wrap
 * filter, then a face-rebuild filter, with each pass after the first reading the previous pass's
 * output through mGLFramebuffer. Setters store makeup data, shape data, face count and index, and
 * the external-face flag before onDraw; onDraw chooses passes from what is present and clears the
 * per-frame face fields when it finishes. If the group, the framebuffer, or both data sets are
 * missing, the input texture is only copied through by the base DefaultFilter.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.AppFilterConfig;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.makeup.MakeUpWrapFilter;
import com.elnenor.gl.filter.shape.V2.CrazyShapeBaseFilter;
import com.elnenor.gl.filter.shape.V3.MyGodCrazyFaceRebuildFilter;

import java.nio.FloatBuffer;

/**
 * <p>美化滤镜，内含：美妆、捏脸</p>
 */
public class BeautifyFilterV3 extends DefaultFilter {
	private BeautifyFilterGroup filterGroup;
	private IBeautyMakeUpsData makeUpsData;
	private IShapeData shapeData;
	private int faceSize;//人脸数
	private boolean useOtherFaceData;//是否使用外部数据
	private MakeUpWrapFilter makeUpWrapFilter;


	private int faceIndex;//当前人脸索引
	private IFace currentFace;//目前绘制的人脸数据
	private IFace faceData;
	private int facePointCount = 212;//需要获取的人脸点的个数
	/**
	 * Allocated on the first shape pass as 5 rows of facePointCount floats, so at most 5 faces get
	 * points; a row is kept as it was when FaceDataHelper returns no face for it.
	 */
	private float[][] facePoints;//人脸点


	public BeautifyFilterV3(Context context) {
		super(context);
		AppFilterConfig.init(context);
	}


	/**
	 * 依次绘制分组中 12-16 对应的滤镜，返回已绘制的滤镜个数
	 */
	private int drawShapeFilters(int index, float[] mMVPMatrix, FloatBuffer mGLVertexBuffer, int coordsPerVertex, int vertexStride, int coordsPerTex, int texStride, float[] mMatrix, FloatBuffer mGLTextureBuffer, int textureId, int textureType) {
		// Copies the first 212 point values of each face into facePoints so every shape filter in
		// the loop gets the same snapshot; currentFace only points at a face during this copy.
		if (facePoints == null) facePoints = new float[5][facePointCount];
		for (int i = 0; i < faceSize; i++) {
			if (i >= facePoints.length) break;
			if (facePoints[i] == null) facePoints[i] = new float[facePointCount];
			IFace face = FaceDataHelper.getInstance().changeFace(i).getFace();
			currentFace = face;//引用当前的人脸
			if (face != null) {
				float[] points = face.getPoints();
				System.arraycopy(points, 0, facePoints[i], 0, facePointCount);
			}
		}
		currentFace = null;

		// Values 12 and 13 use group filters 17 and 18, while 14, 15 and 16 all use group filter
		// 14. A filter draws only when setMakeUpsData accepts that value; if only 12 and 14
		// accept, count becomes 2 and the second pass reads the first pass's output.
		int count = 0;
		int result = 0;
		CrazyShapeBaseFilter filter;
		for (result = 12; result <= 16; ++result) {
			if (result != 14 && result != 15 && result != 16) {
				filter = (CrazyShapeBaseFilter) filterGroup.getFilter(result + 5);
			} else {
				filter = (CrazyShapeBaseFilter) filterGroup.getFilter(14);
			}

			if (filter != null && filter.setMakeUpsData(result, makeUpsData)) {
				// The first pass reads the caller's texture; each later pass moves to the next
				// framebuffer and samples the texture the previous pass drew.
				if (count > 0) {
					mGLFramebuffer.bindNext(true);
					textureId = mGLFramebuffer.getPreviousTextureId();
				}

				filter.setFramebuffer(mGLFramebuffer);
				filter.setFacesPoint(faceSize, facePoints);
				filter.onDraw(mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
				++count;
			}
		}

		return count;
	}

	private int drawMakeUpFilter(int passIndex, float[] matrix, FloatBuffer vertex, int coordsPerVertex, int vertexStride, int coordsPerTex, int texStride, float[] texMatrix, FloatBuffer tex, int textureId, int textureTarget) {
		// Returns passIndex unchanged when it draws nothing, so callers can still tell whether any
		// pass has run.
		if (makeUpWrapFilter == null || makeUpsData == null) return passIndex;

		if (passIndex > 0) {
			mGLFramebuffer.bindNext(true);
			textureId = mGLFramebuffer.getPreviousTextureId();
		}

		makeUpWrapFilter.setMakeUpsData(makeUpsData);
		makeUpWrapFilter.setFramebuffer(mGLFramebuffer);
		makeUpWrapFilter.onDraw(matrix, vertex, coordsPerVertex, vertexStride, coordsPerTex, texStride, texMatrix, tex, textureId, textureTarget);
		// One more pass has been drawn, so the count goes up by one.
		return 1 + passIndex;
	}

	private int drawPassThrough(int passIndex, float[] matrix, FloatBuffer vertex, int coordsPerVertex, int vertexStride, int coordsPerTex, int texStride, float[] texMatrix, FloatBuffer tex, int textureId, int textureTarget) {
		super.onDraw(matrix, vertex, coordsPerVertex, vertexStride, coordsPerTex, texStride, texMatrix, tex, textureId, textureTarget);
		// Always returns 0, so a pass-through never counts as a chained pass.
		return 0;
	}

	private void drawFaceRebuild(int passIndex, float[] matrix, FloatBuffer vertex, int coordsPerVertex, int vertexStride, int coordsPerTex, int texStride, float[] texMatrix, FloatBuffer tex, int textureId, int textureTarget) {
		// Group filter 20 is the rebuild pass; with no such filter the frame gets no rebuild
		// output here.
		MyGodCrazyFaceRebuildFilter filter = (MyGodCrazyFaceRebuildFilter) filterGroup.getFilter(20);
		if (filter == null) return;

		// A passIndex above zero means earlier passes drew into the framebuffer, so the rebuild
		// reads their result instead of the original texture.
		if (passIndex > 0) {
			mGLFramebuffer.bindNext(true);
			textureId = mGLFramebuffer.getPreviousTextureId();
		}

		filter.setFramebuffer(mGLFramebuffer);
		filter.setShapeData(shapeData);
		filter.onDraw(matrix, vertex, coordsPerVertex, vertexStride, coordsPerTex, texStride, texMatrix, tex, textureId, textureTarget);
	}

	@Override
	protected void bindGLSLValues(float[] mMVPMatrix, FloatBuffer mGLVertexBuffer, int coordsPerVertex, int vertexStride, float[] mMatrix, FloatBuffer mGLTextureBuffer, int texStride) {
		// Binds position and texture coordinates only; texture coordinates are always read as 2
		// floats, whatever coordsPerTex the caller passes.
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, mGLVertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, mGLTextureBuffer);
	}

	/**
	 * Depends only on shape data; makeup data alone does not make this true.
	 */
	public boolean canDraw() {
		return shapeData != null;
	}


	@Override
	public void onDraw(float[] mMVPMatrix, FloatBuffer mGLVertexBuffer, int coordsPerVertex, int vertexStride, int coordsPerTex, int texStride, float[] mMatrix, FloatBuffer mGLTextureBuffer, int textureId, int textureType) {
		// && binds tighter than ||, so the pass-through runs when the group or framebuffer is
		// missing, or when both makeup and shape data are null.
		if (filterGroup == null || mGLFramebuffer == null || makeUpsData == null && shapeData == null) {
			this.drawPassThrough(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
			return;
		}

		// With external face data the caller draws once per face via setFaceSize: shape and makeup
		// passes run only for face index 0, and the rebuild only for the last index, faceSize - 1.
		if (useOtherFaceData) {
			if (faceData != null) {
				int result = 0;
				if (makeUpsData != null && faceIndex == 0) {
					result = this.drawShapeFilters(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
					result = this.drawMakeUpFilter(result, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
				}

				if (shapeData != null && faceIndex == faceSize - 1)
					this.drawFaceRebuild(result, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);

				else if (result == 0)
					this.drawPassThrough(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
			} else {
				this.drawPassThrough(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
			}
		} else {
			// In internal mode the face count comes from FaceDataHelper each frame, overwriting
			// any value set through setFaceSize.
			faceSize = FaceDataHelper.getInstance().getFaceSize();
			if (faceSize <= 0) {
				this.drawPassThrough(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
			} else {
				int result = 0;
				if (makeUpsData != null) {
					result = this.drawShapeFilters(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
					result = this.drawMakeUpFilter(result, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
				}

				if (shapeData != null) {
					this.drawFaceRebuild(result, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
				} else {
					// When earlier passes drew but no rebuild follows, it advances the framebuffer
					// and copies the last pass's result through as the final output.
					if (result > 0) {
						mGLFramebuffer.bindNext(true);
						textureId = mGLFramebuffer.getPreviousTextureId();
					}
					this.drawPassThrough(0, mMVPMatrix, mGLVertexBuffer, coordsPerVertex, vertexStride, coordsPerTex, texStride, mMatrix, mGLTextureBuffer, textureId, textureType);
				}
			}
		}

		// Resets the per-frame face state, so external mode and its face data must be set again
		// before every frame that needs them.
		useOtherFaceData = false;
		faceData = null;
		faceSize = 0;
		faceIndex = 0;
	}

	@Override
	public void releaseProgram() {
		// After this onDraw takes the pass-through path until a filter group is set again.
		super.releaseProgram();
		filterGroup = null;
		mGLFramebuffer = null;
	}

	public void setFaceData(IFace face) {
		faceData = face;
	}

	public void setFaceSize(int faceSize, int faceIndex) {
		this.faceSize = faceSize;
		this.faceIndex = faceIndex;
	}

	@Override
	public void setFilterGroups(IFilterGroup... group) {
		// Only the first group is used, and the cast throws ClassCastException if it is not a
		// BeautifyFilterGroup.
		if (group != null && group.length > 0) filterGroup = (BeautifyFilterGroup) group[0];
	}

	public void setMakeUpWrapFilter(MakeUpWrapFilter wrapFilter) {
		makeUpWrapFilter = wrapFilter;
	}

	public void setMakeUpsData(IBeautyMakeUpsData data) {
		makeUpsData = data;
	}

	@Override
	public void setRenderScale(float scale) {
		super.setRenderScale(scale);
		// Keeps the makeup wrap filter on the same render scale; it gets no scale if it is
		// attached after this call.
		if (makeUpWrapFilter != null) makeUpWrapFilter.setRenderScale(scale);
	}

	public void setShapeData(IShapeData data) {
		shapeData = data;
	}

	public void setUseOtherFaceData(boolean useOtherFaceData) {
		this.useOtherFaceData = useOtherFaceData;
	}

	@Override
	public void setViewSize(int width, int height) {
		super.setViewSize(width, height);
		// Sizes are forwarded only when the wrap filter is already attached, so attach it before
		// the view size is set.
		if (makeUpWrapFilter != null) makeUpWrapFilter.setViewSize(width, height);
	}

}
