/*
 * Runs a chain of face makeup and reshaping passes taken from a filter group, ping-ponging through
 * the inherited framebuffer so each pass reads the previous pass's output. Callers set per-frame
 * inputs (face data, face count and index, makeup and shape data, the external-face flag) before
 * onDraw; the face-related ones are reset at its end. In external-face mode one supplied face is
 * reshaped per call, with makeup only at index 0 and the final shape pass only at the last index;
 * otherwise faces are read from FaceDataHelper and all drawn in one call. The draw helpers pass
 * along a count: above zero means a pass already wrote output, so the next pass must advance the
 * framebuffer and read the previous texture.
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

import java.nio.FloatBuffer;

public class BeautifyFilter extends DefaultFilter
{

	private BeautifyFilterGroup filterGroup;
	private MakeUpWrapFilter makeUpWrapFilter;

	private IFace faceData;
	private IFace lastFace;
	/**
	 * Floats copied per face, read as x,y pairs, so 106 points.
	 */
	private int pointCount = 212;
	/**
	 * Point rows for at most five faces, allocated lazily and reused across frames.
	 */
	private float[][] facePoints;

	private int faceCount;
	private int currentFaceIndex;
	private IBeautyMakeUpsData makeUpsData;
	private IShapeData shapeData;
	private boolean useOtherFaceData;

	public BeautifyFilter(Context context)
	{
		super(context);
		AppFilterConfig.init(context);
	}

	/**
	 * Copies face points, then runs makeup slots 12 to 16 in order; returns the passed count plus
	 * the number of passes drawn.
	 */
	private int drawMakeUpFilters(int count, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                              int vertexStride, int coordsPerTextureCoord, int texCoordStride,
	                              float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		if (facePoints == null)
		{
			facePoints = new float[5][pointCount];
		}
		// Faces past the fifth are not copied, and a null face leaves its row holding the previous
		// frame's points.
		for (int i = 0; i < faceCount && i < facePoints.length; i++)
		{
			if (facePoints[i] == null)
			{
				facePoints[i] = new float[pointCount];
			}
			// changeFace switches FaceDataHelper's current face, which the shape loop in onDraw
			// also changes.
			IFace face = FaceDataHelper.getInstance().changeFace(i).getFace();
			lastFace = face;
			if (face != null)
			{
				float[] temp = face.getPoints();
				for (int j = 0; j < pointCount / 2; j++)
				{
					facePoints[i][j * 2] = temp[j * 2];
					facePoints[i][j * 2 + 1] = temp[j * 2 + 1];
				}
			}
		}
		lastFace = null;
		for (int i = 12; i <= 16; i++)
		{
			// Example: slots 15 and 16 both map to filter 14, which is still told its own slot
			// number so it can pick the matching makeup data.
			int index = i == 15 || i == 16 ? 14 : i;
			CrazyShapeBaseFilter filter = (CrazyShapeBaseFilter) filterGroup.getFilter(index);
			// A slot draws only when its filter exists and accepts the makeup data for that slot.
			if (filter != null && filter.setMakeUpsData(i, makeUpsData))
			{
				// The first pass reads the original input and writes the bound buffer; each later
				// pass binds the next buffer and reads the texture just written.
				if (count > 0)
				{
					mGLFramebuffer.bindNext(true);
					textureID = mGLFramebuffer.getPreviousTextureId();
				}
				filter.setFramebuffer(mGLFramebuffer);
				filter.setFacesPoint(faceCount, facePoints);
				filter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
				count++;
			}
		}
		return count;
	}

	/**
	 * Single makeup wrap pass, skipped without the wrap filter or makeup data; adds one to count
	 * when drawn.
	 */
	private int drawMakeUpWrap(int count, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                           int vertexStride, int coordsPerTextureCoord, int texCoordStride,
	                           float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		if (makeUpWrapFilter != null && makeUpsData != null)
		{
			if (count > 0)
			{
				mGLFramebuffer.bindNext(true);
				textureID = mGLFramebuffer.getPreviousTextureId();
			}
			makeUpWrapFilter.setMakeUpsData(makeUpsData);
			makeUpWrapFilter.setFramebuffer(mGLFramebuffer);
			makeUpWrapFilter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
			count++;
		}
		return count;
	}

	/**
	 * Copies the input through the parent draw into the bound buffer and returns zero.
	 */
	private int drawBase(int count, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                      int vertexStride, int coordsPerTextureCoord, int texCoordStride,
	                      float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
		return count = 0;
	}

	/**
	 * Slot 10 reshapes using the stored faceData and shapeData; returns count plus one when it
	 * draws, count unchanged otherwise.
	 */
	private int drawFaceFilter(int count, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                            int vertexStride, int coordsPerTextureCoord, int texCoordStride,
	                            float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		CrazyShapeBaseFilter filter = (CrazyShapeBaseFilter) filterGroup.getFilter(10);
		if (filter != null)
		{
			if (count > 0)
			{
				mGLFramebuffer.bindNext(true);
				textureID = mGLFramebuffer.getPreviousTextureId();
			}
			filter.setUseOtherFaceData(true);
			filter.setFaceData(faceData);
			filter.setFramebuffer(mGLFramebuffer);
			filter.setShapeData(shapeData);
			filter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
			count++;
		}
		return count;
	}

	/**
	 * Slot 11 gets shape data but no face data and reports nothing back, so callers use it only as
	 * the closing pass.
	 */
	private void drawShapeFilter(int count, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                              int vertexStride, int coordsPerTextureCoord, int texCoordStride,
	                              float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		CrazyShapeBaseFilter filter = (CrazyShapeBaseFilter) filterGroup.getFilter(11);
		if (filter != null)
		{
			if (count > 0)
			{
				mGLFramebuffer.bindNext(true);
				textureID = mGLFramebuffer.getPreviousTextureId();
			}
			filter.setFramebuffer(mGLFramebuffer);
			filter.setShapeData(shapeData);
			filter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
		}
	}

	/**
	 * The loop covers index 0 only. It returns 1 if filter 0 drew and the passed count otherwise, not
	 * the passed count plus one; callers only test whether a count is above zero.
	 */
	private int drawShapeFilters(int count, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                            int vertexStride, int coordsPerTextureCoord, int texCoordStride,
	                            float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		int faceShapeID = 0;
		for (int i = 0; i < 1; i++)
		{
			// 多脸检测的反复判断
			if (faceShapeID <= 0 || faceData != null)
			{
				CrazyShapeBaseFilter filter = (CrazyShapeBaseFilter) filterGroup.getFilter(i);
				if (filter != null)
				{
					if (count == 0 && faceShapeID > 0 || count > 0)
					{
						mGLFramebuffer.bindNext(true);
						textureID = mGLFramebuffer.getPreviousTextureId();
					}
					faceShapeID++;
					if (i == 0 || i == 6)
					{
						filter.setFramebuffer(mGLFramebuffer);
					}

					filter.setUseOtherFaceData(true);
					filter.setFaceData(faceData);
					filter.setShapeData(shapeData);

					filter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
				}
			}
		}
		return faceShapeID > 0 ? faceShapeID : count;
	}

	@Override
	protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
	                              int vertexStride, float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride)
	{
		// Only position and two-component texture coordinate attributes are bound here.
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texCoordStride, texCoordBuffer);
	}

	public boolean canDraw()
	{
		// Makeup data alone returns false, although onDraw still draws makeup without shape data.
		return shapeData != null;
	}

	@Override
	public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int coordsPerTextureCoord,
	                   int texCoordStride, float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		// Without the filter group, a framebuffer, or any makeup or shape data there is nothing to
		// chain, so the input is copied through.
		if (filterGroup == null || mGLFramebuffer == null || (makeUpsData == null && shapeData == null))
		{
			drawBase(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride,
					texMatrix, texCoordBuffer, textureID, annex);
			return;
		}

		if (useOtherFaceData)
		{
			if (faceData != null)
			{
				int count = 0;
				// drawMakeUpFilters itself loops over every face the helper holds, so running it
				// only at index 0 applies makeup once across the per-face calls.
				if (makeUpsData != null && currentFaceIndex == 0)
				{
					count = drawMakeUpFilters(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
							coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
					count = drawMakeUpWrap(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
							coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
				}
				if (shapeData != null)
				{
					count = drawShapeFilters(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
							coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);

					count = drawFaceFilter(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
							coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);

					// Example: with faceCount 3 the calls use indices 0, 1 and 2, and only the
					// call at 2 runs the closing slot 11 pass.
					if (currentFaceIndex == faceCount - 1)
					{
						drawShapeFilter(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
								coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
					}
				}
				// Zero means no pass wrote output, so the input is copied to keep the target
				// filled.
				if (count == 0)
				{
					drawBase(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride,
							texMatrix, texCoordBuffer, textureID, annex);
				}
			}
			else
			{
				drawBase(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride,
						texMatrix, texCoordBuffer, textureID, annex);
			}

		}
		else
		{
			// Internal mode reads the face count from FaceDataHelper each frame, replacing any
			// value from setFaceSize.
			faceCount = FaceDataHelper.getInstance().getFaceSize();
			if (faceCount > 0)
			{
				int count = 0;
				if (makeUpsData != null)
				{
					count = drawMakeUpFilters(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
							coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
					count = drawMakeUpWrap(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
							coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
				}

				if (shapeData != null)
				{
					int temp = 0;
					for (int i = 0; i < faceCount; i++)
					{
						faceData = FaceDataHelper.getInstance().changeFace(i).getFace();
						if (faceData != null)
						{
							// Adding the index makes count nonzero from the second face on, so its
							// first pass advances the framebuffer. Example: face 0 draws slots 0
							// and 10, giving 1 and 2, so count becomes 0; face 1 then starts with
							// count 1.
							count += i;
							int shapeFilterCount = drawShapeFilters(count, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
									coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
							temp = drawFaceFilter(shapeFilterCount, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
									coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
							count = shapeFilterCount == temp ? 1 : 0;
						}
						else
						{
							// 无脸特殊处理
							if (i > 0 || count > 0)
							{
								mGLFramebuffer.bindNext(true);
								textureID = mGLFramebuffer.getPreviousTextureId();
							}
							drawBase(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride,
									texMatrix, texCoordBuffer, textureID, annex);
						}
					}

					// faceData still holds the last face looked up, so the closing pass runs only
					// when the final face was found, using the count from the last found face.
					if (faceData != null)
					{
						drawShapeFilter(temp, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
								coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
					}
				}
				else
				{
					// With makeup only, one extra copy pass moves the chain result into the next
					// buffer when something was drawn.
					if (count > 0)
					{
						mGLFramebuffer.bindNext(true);
						textureID = mGLFramebuffer.getPreviousTextureId();
					}
					drawBase(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride,
							texMatrix, texCoordBuffer, textureID, annex);
				}
			}
			else
			{
				drawBase(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride,
						texMatrix, texCoordBuffer, textureID, annex);
			}
		}

		// 重置
		useOtherFaceData = false;
		// Face inputs and the external flag must be set again before each frame; makeup data,
		// shape data and the filters persist.
		faceData = null;
		faceCount = 0;
		currentFaceIndex = 0;
	}

	@Override
	public void releaseProgram()
	{
		super.releaseProgram();
		// Drops the group and framebuffer references so later draws take the copy-through path.
		filterGroup = null;
		mGLFramebuffer = null;
	}

	public void setFaceData(IFace faceData)
	{
		this.faceData = faceData;
	}

	public void setFaceSize(int size, int index)
	{
		faceCount = size;
		// In external mode the index is compared with 0 for makeup and with size minus one for the
		// closing pass.
		currentFaceIndex = index;
	}

	@Override
	public void setFilterGroups(IFilterGroup... filterGroup)
	{
		// Only the first group is kept, and it must be a BeautifyFilterGroup or the cast throws.
		if (filterGroup != null && filterGroup.length > 0)
			this.filterGroup = (BeautifyFilterGroup) filterGroup[0];
	}

	public void setMakeUpWrapFilter(MakeUpWrapFilter makeUpWrapFilter)
	{
		this.makeUpWrapFilter = makeUpWrapFilter;
	}

	public void setMakeUpsData(IBeautyMakeUpsData makeUpsData)
	{
		this.makeUpsData = makeUpsData;
	}

	@Override
	public void setRenderScale(float renderScale)
	{
		super.setRenderScale(renderScale);
		// Render scale and view size are forwarded to the wrap filter only; group filters are not
		// updated here.
		if (makeUpWrapFilter != null)
		{
			makeUpWrapFilter.setRenderScale(renderScale);
		}
	}

	public void setShapeData(IShapeData shapeData)
	{
		this.shapeData = shapeData;
	}

	public void setUseOtherFaceData(boolean useOtherFaceData)
	{
		this.useOtherFaceData = useOtherFaceData;
	}

	@Override
	public void setViewSize(int viewSizeW, int viewSizeH)
	{
		super.setViewSize(viewSizeW, viewSizeH);
		if (makeUpWrapFilter != null)
		{
			makeUpWrapFilter.setViewSize(viewSizeW, viewSizeH);
		}
	}
}
