/*
 * Draws eyebrow makeup on faces through native calls, passing a texture, color, alpha, blend type,
 * six brow points and key points. setMakeUpsData caches these values from the holder's eyebrow
 * data. onDraw first copies the input into mGLFramebuffer, then fills the six points for a
 * supplied face or for each tracked face and renders brows over the copy. The point layout is
 * chosen per frame from the first non-null tracked face: 106 main points if it has no extra
 * points, otherwise 280 via the extra points. Points are mapped by x*2-1 and 1-y*2, so 0..1
 * becomes -1..1 with y flipped.
 */
package com.elnenor.gl.filter.makeup;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceManager;
import com.elnenor.gl.filter.data.makeup.MakeUpsDataHolder;

import java.nio.FloatBuffer;

public class EyeBrowFilter extends MakeUpsFilter {

	/**
	 * Set in createProgram; while it is zero, onDraw falls back to the parent draw.
	 */
	private long nativeHandle;

	//眉毛参数
	private float[] eyeBrowPoints=new float[6*2];
	/**
	 * Replaced by the data's array when new eyebrow data arrives.
	 */
	private float[] eyeBrowKeyPoints= new float[3*2];
	private float eyeBrowAlpha=1f;
	private int eyeBrowColor;
	private int eyeBrowBlendType=2;
	private CRenderHelper.PORSCGLTexture eyeBrowTexture;

	public EyeBrowFilter(Context context)
	{
		super(context);
		eyeBrowTexture=new CRenderHelper.PORSCGLTexture();
		eyeBrowTexture.textureid=0;
	}

	@Override
	protected int createProgram(Context context)
	{
		nativeHandle= PGLNativeIpl.eyebrowFilterInit();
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
	    super.setViewSize(width,height);
	}

	@Override
	public boolean checkData(MakeUpsDataHolder data)
	{
		return (data!=null&&data.getEyeBrowData()!=null
				&&data.getEyeBrowData().getEyeBrowRes()!=null);
	}

	@Override
	public boolean setMakeUpsData(MakeUpsDataHolder data)
	{
		// New data by reference reloads every value; the same object refreshes only alpha; false
		// is returned when both are null.
		if(mMakeUpsData!=data.getEyeBrowData())
		{
			mMakeUpsData=data.getEyeBrowData();
			onTextureChanged(eyeBrowTexture, data.getEyeBrowData().getEyeBrowRes());
			eyeBrowColor = data.getEyeBrowData().getEyeBrowColor();
			eyeBrowAlpha = data.getEyeBrowData().getEyeBrowAlpha();
			eyeBrowBlendType = data.getEyeBrowData().getEyeBrowBlendType();
			// A null key point array here makes onDraw skip brow rendering.
			eyeBrowKeyPoints = data.getEyeBrowData().getEyeBrowKeyPoints();
			return true;
		}else if(mMakeUpsData!=null)
		{
			eyeBrowAlpha=data.getEyeBrowData().getEyeBrowAlpha();
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(final float[] cubeBuffer, final FloatBuffer textureBuffer, int stickerFlipX, int stickerFlipY, int stickerCenterWidth, int stickerCenterHeight,float[] stickerPoints,FloatBuffer stickBuffer, int textureId, int cameraTextureId)
	{
		if(nativeHandle==0||mGLFramebuffer==null)
		{
			super.onDraw(cubeBuffer, textureBuffer, stickerFlipX, stickerFlipY, stickerCenterWidth, stickerCenterHeight, stickerPoints,stickBuffer, textureId, cameraTextureId);
			return;
		}
		// Copies first, so the output holds the input image even when no brows are drawn.
		initBufferAndTexture(mGLFramebuffer, textureId);
		mGLFramebuffer.rebind(true);
		PGLNativeIpl.RenderEyebrow(nativeHandle,mFilterFBO,mInputTexture,false);
		// If this check fails, mUseOtherFaceData and mFace are left as they are for the next
		// frame.
		if(eyeBrowTexture.textureid != 0&&eyeBrowPoints!=null&&eyeBrowKeyPoints!=null)
		{
			// A supplied face uses mFacePointsCount as it was left by an earlier frame; the layout
			// is not chosen again here.
			if(mUseOtherFaceData)
			{
				if(mFace!=null)
				{
					updatePoints(mFace);
					PGLNativeIpl.updateEyeBrowParams(nativeHandle,
							eyeBrowTexture,eyeBrowAlpha,eyeBrowBlendType,eyeBrowPoints,eyeBrowKeyPoints,eyeBrowColor);
					PGLNativeIpl.RenderEyebrow(nativeHandle,mFilterFBO,mInputTexture,true);
				}
			}else
			{
				int facesSize= FaceManager.getInstance().getFaceSize();
				mFace=null;
				boolean getPoints=false;
				for(int i=0;i<facesSize;i++)
				{
					mFace=FaceManager.getInstance().changeFace(i).getFace();
					if(mFace==null){continue;}
					// The layout of the first non-null face is used for all faces in this frame.
					if(!getPoints){
						if(mFace.getExtraPoints()==null){mFacePointsCount=106;}
						else{mFacePointsCount=280;}
						getPoints=true;
					}
					updatePoints(mFace);
					PGLNativeIpl.updateEyeBrowParams(nativeHandle,
							eyeBrowTexture,eyeBrowAlpha,eyeBrowBlendType,eyeBrowPoints,eyeBrowKeyPoints,eyeBrowColor);
					PGLNativeIpl.RenderEyebrow(nativeHandle,mFilterFBO,mInputTexture,true);
				}
			}
			// Reset so the next frame goes back to tracked faces unless a face is supplied again.
			mUseOtherFaceData=false;
			mFace=null;
		}
	}


	@Override
	public void releaseProgram()
	{
		super.releaseProgram();
		if(nativeHandle!=0)
		{
			PGLNativeIpl.releaseEyebrowFilter(nativeHandle);
			// Zeroed so that a second release does not free the native filter again.
			nativeHandle=0;
		}

		if(eyeBrowTexture.textureid!=0)
		{
			GLES20.glDeleteTextures(1, new int[]{eyeBrowTexture.textureid}, 0);
		}
		eyeBrowTexture=null;
	}

	private void updatePoints(IFace face) {
		// Any other count leaves eyeBrowPoints as they were before.
		if(mFacePointsCount==106){
			fillPoints106(face);
		}else if(mFacePointsCount==280){
			fillPoints280(face);
		}
	}

	private void fillPoints106(IFace face) {
		int pos=0;
		PointF leftBeginPoint = getFacePoint(face, 33);
		PointF leftEndPoint = getFacePoint(face, 67);
		PointF leftCenterPoint = getFacePoint(face, 68);
		PointF rightBeginPoint = getFacePoint(face, 42);
		PointF rightEndPoint = getFacePoint(face, 35);
		PointF rightCenterPoint = getFacePoint(face, 40);
		// Order: left begin, right end, left end, right begin, right center, left center.
		eyeBrowPoints[pos++]= leftBeginPoint.x;
		eyeBrowPoints[pos++]= leftBeginPoint.y;
		eyeBrowPoints[pos++]= rightEndPoint.x;
		eyeBrowPoints[pos++]= rightEndPoint.y;
		eyeBrowPoints[pos++]= leftEndPoint.x;
		eyeBrowPoints[pos++]= leftEndPoint.y;
		eyeBrowPoints[pos++]= rightBeginPoint.x;
		eyeBrowPoints[pos++]= rightBeginPoint.y;
		eyeBrowPoints[pos++]= rightCenterPoint.x;
		eyeBrowPoints[pos++]= rightCenterPoint.y;
		eyeBrowPoints[pos++]= leftCenterPoint.x;
		eyeBrowPoints[pos++]= leftCenterPoint.y;
	}

	private void fillPoints280(IFace face) {
		int pos=0;
		PointF leftBeginPoint = getExtraFacePoint(face, 44);
		PointF leftEndPoint = getExtraFacePoint(face, 56);
		PointF leftCenterPoint = getExtraFacePoint(face, 69);
		PointF rightBeginPoint = getExtraFacePoint(face, 57);
		PointF rightEndPoint = getExtraFacePoint(face, 47);
		PointF rightCenterPoint = getExtraFacePoint(face, 60);
		eyeBrowPoints[pos++]= leftBeginPoint.x;
		eyeBrowPoints[pos++]= leftBeginPoint.y;
		eyeBrowPoints[pos++]= rightEndPoint.x;
		eyeBrowPoints[pos++]= rightEndPoint.y;
		eyeBrowPoints[pos++]= leftEndPoint.x;
		eyeBrowPoints[pos++]= leftEndPoint.y;
		eyeBrowPoints[pos++]= rightBeginPoint.x;
		eyeBrowPoints[pos++]= rightBeginPoint.y;
		eyeBrowPoints[pos++]= rightCenterPoint.x;
		eyeBrowPoints[pos++]= rightCenterPoint.y;
		eyeBrowPoints[pos++]= leftCenterPoint.x;
		eyeBrowPoints[pos++]= leftCenterPoint.y;
	}

	/**
	 * For example, a point at (0.25, 0.25) becomes (-0.5, 0.5).
	 */
	private PointF getFacePoint(IFace face,int index){
		return new PointF(
				face.getPoints()[index].x * 2 - 1,
				1.0f - face.getPoints()[index].y * 2
		);
	}

	/**
	 * Uses the same mapping as getFacePoint, but reads from the face's extra point array.
	 */
	private PointF getExtraFacePoint(IFace face,int index){
		return new PointF(
				face.getExtraPoints()[index].x * 2 - 1,
				1.0f - face.getExtraPoints()[index].y * 2
		);
	}

}
