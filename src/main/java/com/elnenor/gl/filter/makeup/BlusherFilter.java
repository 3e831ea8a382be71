/*
 * Draws blush onto faces by passing face points, alpha and color to native render calls.
 * setMakeUpsData loads the texture, color and alpha from the data holder. onDraw falls back to the
 * parent draw when the native handle, the framebuffer or a requested supplied face is missing.
 * Otherwise it renders blush passes through a two-target ping-pong framebuffer and copies the
 * result into mGLFramebuffer. setViewSize has to run with a nonzero size before drawing, because
 * it creates the ping-pong framebuffer that the passes bind.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.face.FaceManager;
import com.elnenor.gl.filter.base.MultiFramebuffer;
import com.elnenor.gl.filter.data.makeup.MakeUpsDataHolder;

import java.nio.FloatBuffer;

public class BlusherFilter extends MakeUpsFilter
{

	/**
	 * Set by blusherFilterInit in createProgram; while it is zero, onDraw only runs the parent
	 * draw.
	 */
	private long nativeHandle;
	/**
	 * Its two targets are used in turn, so each pass reads the previous output while writing into
	 * the other target; it is rebuilt on every nonzero resize.
	 */
	private MultiFramebuffer pingPongFramebuffer;

	//腮红参数
	private CRenderHelper.PORSCGLTexture blusherTexture;
	private int blusherColor= 0xeb5f2199;
	/**
	 * Twelve x,y pairs: five per side followed by two more, with each y stored as 1 - y.
	 */
	private float[] keyPoints =new float[24];
	private float blusherAlpha= 0.5f;

	public BlusherFilter(Context context)
	{
		super(context);
		blusherTexture=new CRenderHelper.PORSCGLTexture();
		blusherTexture.textureid=0;

	}


	@Override
	protected int createProgram(Context context)
	{
		nativeHandle= PGLNativeIpl.blusherFilterInit();
		return super.createProgram(context);
	}

	@Override
	protected void getGLSLValues()
	{
		super.getGLSLValues();
	}

	@Override
	public void setViewSize(int width, int height)
	{
		super.setViewSize(width, height);
		// A zero width or height keeps the old framebuffer; the old one is destroyed first so its
		// GL objects are freed before it is replaced.
		if(width != 0 && height != 0)
		{
			if(pingPongFramebuffer!=null)
			{
				pingPongFramebuffer.destroy();
			}
			pingPongFramebuffer = new MultiFramebuffer(2, mWidth, mHeight, GLES20.GL_RGB);
		}
	}

	@Override
	public boolean checkData(MakeUpsDataHolder data)
	{
		return (data != null && data.getBlusherData() != null && data.getBlusherData().getBlusherRes() != null);
	}

	@Override
	public boolean setMakeUpsData(MakeUpsDataHolder data)
	{
		// Compares by reference. A new blusher data object reloads the texture, color and alpha,
		// while the same object only refreshes alpha. It returns false only when both are null,
		// and a null data argument throws here.
		if(mMakeUpsData!=data.getBlusherData())
		{
			mMakeUpsData=data.getBlusherData();
			onTextureChanged(blusherTexture,data.getBlusherData().getBlusherRes());
			blusherColor=data.getBlusherData().getBlusherColor();
			blusherAlpha=data.getBlusherData().getBlusherAlpha();
			return true;
		}else if(mMakeUpsData!=null)
		{
			blusherAlpha=data.getBlusherData().getBlusherAlpha();
			return true;
		}
		return false;
	}



	@Override
	public void onDraw(final float[] cubeBuffer, final FloatBuffer textureBuffer,
	                   int stickerFlipX, int stickerFlipY,
	                   int stickerCenterWidth, int stickerCenterHeight,
	                   float[] stickerPoints, FloatBuffer stickFloat,
	                   int textureId, int cameraTextureId)
	{
		// With no native handle or framebuffer, or with a supplied face requested but not set, the
		// frame passes through the parent draw unchanged.
		if(nativeHandle==0 || mGLFramebuffer==null
				|| (mUseOtherFaceData && mFace==null))
		{
			super.onDraw(cubeBuffer, textureBuffer, stickerFlipX, stickerFlipY,
					stickerCenterWidth, stickerCenterHeight, stickerPoints, stickFloat, textureId, cameraTextureId);
			return;
		}
		// A supplied face always counts as one layer; otherwise every tracked face counts.
		int layerCount = mUseOtherFaceData ? 1 : FaceManager.getInstance().getFaceSize();
		textureId=renderBlusherPasses(textureId,layerCount);

		// Copies the blush result into mGLFramebuffer with the blend flag false, so no blush is
		// added at this step.
		initBufferAndTexture(mGLFramebuffer, textureId);
		mGLFramebuffer.rebind(true);
		PGLNativeIpl.RenderMakeupBlusher(nativeHandle,mFilterFBO,mInputTexture,blusherTexture,false);
		// Reset after every frame, so a supplied face has to be set again before each draw.
		mUseOtherFaceData = false;
		mFace=null;
	}

	private int renderBlusherPasses(int cameraBuffer, int count)
	{
		int blusherBuffer = cameraBuffer;
		// With zero faces or no loaded texture, the input texture is returned untouched.
		if (count > 0&&blusherTexture.textureid!=0)
		{
			int currentBuffer = cameraBuffer;
			// Copies the input into a ping-pong target first, so that every face pass reads from a
			// framebuffer texture.
			pingPongFramebuffer.bind(true);
			initBufferAndTexture(pingPongFramebuffer, currentBuffer);
			currentBuffer = pingPongFramebuffer.getCurrentTextureId();
			PGLNativeIpl.RenderMakeupBlusher(nativeHandle,mFilterFBO,mInputTexture,blusherTexture,false);
			// A null mFace means all tracked faces are drawn; a set mFace is drawn once on its
			// own.
			if (mFace == null)
			{
				// at most the first five faces are drawn
				for (int i = 0; i < count && i < 5; i++)
				{
					mFace =  FaceManager.getInstance().changeFace(i).getFace();
					// Skipped faces do not call bindNext, so the current texture carries over to
					// the next face.
					if (mFace == null || mFace.getPointsCount() <= 0)
					{
						continue;
					}
					// Each face switches target, copies the current image with flag false, then
					// draws blush with flag true. For example, with two faces, the input goes into
					// the first target, face 0 is drawn into the second, and face 1 into the first
					// again.
					pingPongFramebuffer.bindNext(true);
					initBufferAndTexture(pingPongFramebuffer, currentBuffer);
					currentBuffer = pingPongFramebuffer.getCurrentTextureId();
					PGLNativeIpl.RenderMakeupBlusher(nativeHandle, mFilterFBO, mInputTexture, blusherTexture, false);
					computeKeyPoints();
					PGLNativeIpl.updateMakeupBlusherParams(nativeHandle,keyPoints,blusherAlpha,blusherColor);
					PGLNativeIpl.RenderMakeupBlusher(nativeHandle,mFilterFBO,mInputTexture,blusherTexture,true);
				}
			} else
			{
				pingPongFramebuffer.bindNext(true);
				initBufferAndTexture(pingPongFramebuffer, currentBuffer);
				currentBuffer = pingPongFramebuffer.getCurrentTextureId();
				PGLNativeIpl.RenderMakeupBlusher(nativeHandle,mFilterFBO,mInputTexture,blusherTexture,false);
				computeKeyPoints();
				PGLNativeIpl.updateMakeupBlusherParams(nativeHandle,keyPoints,blusherAlpha,blusherColor);
				PGLNativeIpl.RenderMakeupBlusher(nativeHandle,mFilterFBO,mInputTexture,blusherTexture,true);
			}
			// Cleared so the last face from the loop is not treated as a supplied face later.
			mFace = null;
			blusherBuffer = currentBuffer;
		}
		return blusherBuffer;
	}

	private void computeKeyPoints()
	{
		// With no face, keyPoints keeps the values from the previous call.
		if (mFace == null)
		{
			return;
		}

		PointF[] points = mFace.getPoints();
		int pos = 0;

		// Flips y, so y 0.25 is stored as 0.75; the points array must have at least 96 entries.
		keyPoints[pos++] = points[82].x;
		keyPoints[pos++] = 1 - points[82].y;
		keyPoints[pos++] = points[73].x;
		keyPoints[pos++] = 1 - points[73].y;
		keyPoints[pos++] = points[3].x;
		keyPoints[pos++] = 1 - points[3].y;
		keyPoints[pos++] = points[6].x;
		keyPoints[pos++] = 1 - points[6].y;
		// A midpoint of two points; averaging the flipped y values equals 1 minus their mean y.
		keyPoints[pos++] = (points[12].x + points[95].x) * 0.5f;
		keyPoints[pos++] =( 1 - points[12].y +1 - points[95].y) * 0.5f;

		//右
		keyPoints[pos++] = points[83].x;
		keyPoints[pos++] = 1 - points[83].y;
		keyPoints[pos++] = points[76].x;
		keyPoints[pos++] = 1 - points[76].y;
		keyPoints[pos++] = points[29].x;
		keyPoints[pos++] = 1 - points[29].y;
		keyPoints[pos++] = points[26].x;
		keyPoints[pos++] = 1 - points[26].y;
		keyPoints[pos++] = (points[20].x + points[91].x) * 0.5f;
		keyPoints[pos++] =( 1 - points[20].y +1 - points[91].y) * 0.5f;

		// This last pair fills slots 20 to 23, so all 24 floats are written.
		keyPoints[pos++] = points[52].x;
		keyPoints[pos++] = 1 - points[52].y;
		keyPoints[pos++] = points[61].x;
		keyPoints[pos++] = 1 - points[61].y;
	}

	@Override
	public void releaseProgram()
	{
		super.releaseProgram();
		// Frees the native filter that createProgram made.
		if(nativeHandle!=0)
		{
			PGLNativeIpl.releaseBlusherFilter(nativeHandle);
		}
		if(blusherTexture.textureid!=-1)
		{
			GLES20.glDeleteTextures(1, new int[]{blusherTexture.textureid}, 0);
		}
		if(pingPongFramebuffer!=null)
		{
			pingPongFramebuffer.destroy();
			pingPongFramebuffer=null;
		}
		blusherTexture=null;
	}

}
