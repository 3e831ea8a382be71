/*
 * Draws an outline along a segmentation mask by handing per-frame state to a native filter object,
 * whose handle is created in the constructor and freed in releaseProgram. Callers set the mask
 * with setSegmentInfo, plus the stroke and either a static or a dynamic background, before each
 * draw. onDraw pushes the stroke, mask, background and input/output texture descriptors to native
 * code, then renders into whatever buffer the inherited framebuffer has bound. setViewSize is the
 * only place that fills the intermediate framebuffer descriptors passed to native rendering, from
 * a two-buffer GLFramebuffer this class owns.
 */
package com.elnenor.gl.filter.segmentfigure;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.storage2.segment.SegmentInfo;

import cn.garmevio.pgles.CRenderHelper.PORSCGLFramebuffer;
import cn.garmevio.pgles.CRenderHelper.PORSCGLTexture;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;

import java.nio.FloatBuffer;

public class SegmentDrawEdgeFilter extends DefaultFilter
{
	/**
	 * Handle returned by native init; zero means no native filter exists, and onDraw then falls
	 * back to the plain parent draw.
	 */
	private long m_CppValue;
	private int m_DynamicBackgroundTextureID;
	private SegmentInfo m_SegmentInfo;
	private boolean m_UseStaticBackground = true;
	private int m_strokeColor = 0xffffffff;
	private float m_strokeWidth = 0.5f;
	/**
	 * Rotation in degrees for Matrix.rotateM about the z axis; any negative value means no
	 * rotation is pending.
	 */
	private float m_MaskRotate = -1.0f;
	private boolean m_NeedRotate;
	/**
	 * Height-to-width ratio of the render size, computed in setViewSize and compared exactly with
	 * the mask's ratio to decide whether the mask is rotated.
	 */
	private float m_AspectRatio;
	private float [] m_RotateMat4;
	/**
	 * Owned here: created in setViewSize, replaced on resize, destroyed in releaseProgram.
	 */
	private GLFramebuffer m_glFramebuffer;

	//传递给native的参数
	private PORSCGLFramebuffer [] m_Framebuffers = new PORSCGLFramebuffer[2]; //framebuffer容器[0]为滤镜所要输出到的framebuffer,[1]为中间过渡framebuffer
	private PORSCGLFramebuffer m_OutFramebuffer; //最终输出目标
	private PORSCGLTexture m_inputTexture = new PORSCGLTexture();
	private PORSCGLTexture m_staticBgTexture = new PORSCGLTexture();

	public SegmentDrawEdgeFilter (Context context)
	{
		super(context);
		m_CppValue = PGLNativeIpl.initSegmentDrawEdgeFilter();
		m_staticBgTexture.textureid = 0;
		m_UseStaticBackground = true;
		m_OutFramebuffer = new PORSCGLFramebuffer();
		m_RotateMat4 = new float[16];
		Matrix.setIdentityM(m_RotateMat4, 0);
	}

	/**
	 * 为了适配性，重写一下
	 */
	@Override
	protected int createProgram (Context context)
	{
		return createProgram2 (context);
	}

	@Override
	public void onDraw (float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
						int vertexStride, int coordsPerTextureCoord, int texCoordStride,
						float[] texMatrix, FloatBuffer texCoordBuffer, int textureID, int annex)
	{
		// Each check is a reason to pass the input through the parent draw instead; since the mask
		// is cleared after use, a frame without a fresh setSegmentInfo call also takes this path.
		if(m_CppValue == 0 || mGLFramebuffer == null || m_SegmentInfo == null)
		{
			super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, coordsPerTextureCoord, texCoordStride, texMatrix, texCoordBuffer, textureID, annex);
			return;
		}
		// 先传递动态信息
		PGLNativeIpl.updateSegmentEdgeColorValue(m_CppValue, m_strokeColor);
		PGLNativeIpl.updateSegmentEdgeWidthRangeValue(m_CppValue, m_strokeWidth);
		if(m_MaskRotate >= 0f)
		{
			// Example: a 480x640 mask gives 640/480 = 1.333; if setViewSize stored 0.75 the ratios
			// differ, so the mask is drawn with the rotation matrix instead of texMatrix.
			float aspectRatio = m_SegmentInfo.getHeight() * 1f / m_SegmentInfo.getWidth();
			m_NeedRotate = aspectRatio != m_AspectRatio;
			if(m_NeedRotate)
			{
				Matrix.setIdentityM(m_RotateMat4, 0);
				Matrix.rotateM(m_RotateMat4, 0, m_MaskRotate, 0, 0, 1f);
				// The pending rotation is consumed only when applied; if the ratios match it stays
				// set and is tested again on the next frame.
				m_MaskRotate = -1f;
				PGLNativeIpl.updateAndGenSingleChannelTexture(m_CppValue, m_SegmentInfo.getData(), m_SegmentInfo.getWidth(), m_SegmentInfo.getHeight(), mvpMatrix, m_RotateMat4);
			}
			else
			{
				PGLNativeIpl.updateAndGenSingleChannelTexture(m_CppValue, m_SegmentInfo.getData(), m_SegmentInfo.getWidth(), m_SegmentInfo.getHeight(), mvpMatrix, texMatrix);
			}
		}
		else
		{
			PGLNativeIpl.updateAndGenSingleChannelTexture(m_CppValue, m_SegmentInfo.getData(), m_SegmentInfo.getWidth(), m_SegmentInfo.getHeight(), mvpMatrix, texMatrix);
		}
		// Dropping the reference means each mask passed to setSegmentInfo is uploaded for one
		// frame only.
		m_SegmentInfo = null;
		if (m_UseStaticBackground)
		{
			PGLNativeIpl.updateStaticRenderBackgroundTexture(m_CppValue, m_staticBgTexture);
		}
		else
		{
			PGLNativeIpl.updateDynamicRenderBackgroundTextureID(m_CppValue, m_DynamicBackgroundTextureID);
		}
		m_inputTexture.textureid = textureID;
		//XX 这里需要注意，宽高是渲染的实际宽高即相机预览的宽高
		m_inputTexture.width = mWidth;
		m_inputTexture.height = mHeight;

		// Describes the buffer currently bound by the inherited framebuffer, so the result lands
		// where the filter chain expects this pass's output.
		m_OutFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
		m_OutFramebuffer.full_view_width = mGLFramebuffer.getWidth();
		m_OutFramebuffer.full_view_height = mGLFramebuffer.getHeight();
		m_OutFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
		m_OutFramebuffer.texture.width = mGLFramebuffer.getWidth();
		m_OutFramebuffer.texture.height = mGLFramebuffer.getHeight();
		// The last flag tells native code which of the two background uploads above was made this
		// frame.
		PGLNativeIpl.renderSegmentDrawEdgeFilter(m_CppValue, m_OutFramebuffer, m_Framebuffers[0], m_inputTexture, m_UseStaticBackground);
	}

	@Override
	public void releaseProgram()
	{
		super.releaseProgram();
		// Zeroing the handle makes a second release a no-op and sends later onDraw calls down the
		// fallback path.
		if (m_CppValue != 0)
		{
			PGLNativeIpl.releaseSegmentDrawEdgeFilter(m_CppValue);
			m_CppValue = 0;
		}
		if (m_glFramebuffer != null)
		{
			m_glFramebuffer.destroy();
			m_glFramebuffer = null;
		}
	}

	/**
	 * 设置动态背景纹理ID
	 * @param textureId
	 */
	public void setDynamicBackgroundTextureID(int textureId)
	{
		m_DynamicBackgroundTextureID = textureId;
		m_UseStaticBackground = false;
	}

	/**
	 * 设置蒙版旋转
	 * @param rotate
	 */
	public void setMaskRotate(float rotate)
	{
		m_MaskRotate = rotate;
	}

	public void setSegmentInfo(SegmentInfo segmentInfo)
	{
		m_SegmentInfo = segmentInfo;
	}

	/**
	 * 设置一个背景图片
	 * @param bmp
	 */
	public void setStaticBackgroundImage(Object bmp)
	{
		// The array holds texture id, width and height; an id of 0 keeps the previous static
		// texture, but static mode is still switched on.
		int[] ids = getBitmapTextureIdAndSize(bmp, 1);
		if (ids[0] != 0)
		{
			m_staticBgTexture.textureid = ids[0];
			m_staticBgTexture.width = ids[1];
			m_staticBgTexture.height = ids[2];
		}
		m_UseStaticBackground = true;
	}

	/**
	 * 设置线条颜色和宽度
	 * @param color
	 * @param width 线条宽度，小于0时按0处理
	 */
	public void setStrokeData(int color, float width)
	{
		m_strokeColor = color;
		if (width < 0f)
		{
			width = 0f;
		}
		m_strokeWidth = width;
	}

	@Override
	public void setViewSize(int width, int height)
	{
		super.setViewSize(width, height);
		//XX 已经适配过原视图矩阵，此处实际图片的宽高比
		if(width > 0 && height > 0)
		{
			// Example: mWidth 540, mHeight 960 and mRenderScale 0.5 give round(1920) / round(1080)
			// = 1.778, the ratio of the unscaled image.
			m_AspectRatio =  Math.round(mHeight / mRenderScale) * 1f / Math.round(mWidth / mRenderScale);
			m_NeedRotate = false;
			// Buffers of the same size are kept; a new size destroys them so they are rebuilt
			// below.
			if(m_glFramebuffer != null && m_glFramebuffer.isDifferentSize(width, height))
			{
				m_glFramebuffer.destroy();
				m_glFramebuffer = null;
			}
			if(m_glFramebuffer == null)
			{
				m_glFramebuffer = new GLFramebuffer(2, (int) (width * 1.0f), (int) (height * 1.0f), GLES20.GL_RGBA);
			}
			// Runs on every valid resize so each descriptor mirrors buffer i's current id, texture
			// and size.
			for(int i = 0; i < m_Framebuffers.length; i ++)
			{
				if(m_Framebuffers[i] == null)
				{
					m_Framebuffers[i] = new PORSCGLFramebuffer();
				}
				m_Framebuffers[i].bufferid = m_glFramebuffer.getBufferIdByIndex(i);
				m_Framebuffers[i].full_view_width = m_Framebuffers[i].texture.width = m_glFramebuffer.getWidth();
				m_Framebuffers[i].full_view_height = m_Framebuffers[i].texture.height = m_glFramebuffer.getHeight();
				m_Framebuffers[i].texture.textureid = m_glFramebuffer.getTextureIdByIndex(i);
			}
		}
	}

	/**
	 * 直接设置静态背景纹理
	 * @param textureId
	 * @param width
	 * @param height
	 */
	public void setStaticBackgroundImage(int textureId, int width, int height)
	{
		m_staticBgTexture.textureid = textureId;
		m_staticBgTexture.width = width;
		m_staticBgTexture.height = height;
		m_UseStaticBackground = true;
	}
}
