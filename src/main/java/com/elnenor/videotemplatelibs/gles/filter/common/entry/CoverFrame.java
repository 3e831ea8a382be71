/*
 * Holds one picture's placement: rotation degree, gesture scale, translation and two scale types,
 * all starting at cover and identity. save copies the current values into a private snapshot
 * frame, and restore copies them back; restore does nothing until save has been called once. reset
 * returns everything to the defaults, the snapshot included, while resetGestureParams clears only
 * scale and translation. clone copies the snapshot as well, so saving on a clone leaves the
 * original's snapshot unchanged.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.entry;

/**
 * Description : 图片操作信息（默认覆盖：铺满画面）
 */
public final class CoverFrame implements FrameBase
{

	private static final long serialVersionUID = 3140562117843297613L;
	/**
	 * Snapshot written by save and read by restore; it is created on the first save.
	 */
	private CoverFrame mTempFrame;
	private float mDegree = 0.0f;
	private float mTranslationX = 0.0f;
	private float mTranslationY = 0.0f;
	private float mGestureScale = 1.0f;
	private int mScaleType = SCALE_TYPE_COVER;
	private int mRealScaleType = SCALE_TYPE_COVER;

	@Override
	public float getDegree()
	{
		return mDegree;
	}

	@Override
	public float getGestureScale()
	{
		return mGestureScale;
	}

	@Override
	public float getGestureTranslationX()
	{
		return mTranslationX;
	}

	@Override
	public float getGestureTranslationY()
	{
		return mTranslationY;
	}

	@Override
	public int getRealScaleType()
	{
		return mRealScaleType;
	}

	@Override
	public int getScaleType()
	{
		return mScaleType;
	}

	@Override
	public void reset()
	{
		mGestureScale = 1.0f;
		mTranslationX = 0.0f;
		mTranslationY = 0.0f;
		mDegree = 0.0f;
		mScaleType = SCALE_TYPE_COVER;
		mRealScaleType = SCALE_TYPE_COVER;
		// The snapshot is reset too, so a later restore gives defaults rather than values from
		// before the reset.
		if (mTempFrame != null)
		{
			mTempFrame.reset();
		}
	}

	@Override
	public void resetGestureParams()
	{
		mGestureScale = 1.0f;
		mTranslationX = 0.0f;
		// Degree and both scale types are kept.
		mTranslationY = 0.0f;
	}

	@Override
	public void restore()
	{
		if (mTempFrame == null)
		{
			return;
		}
		mDegree = mTempFrame.mDegree;
		mGestureScale = mTempFrame.mGestureScale;
		mTranslationX = mTempFrame.mTranslationX;
		mTranslationY = mTempFrame.mTranslationY;
		mScaleType = mTempFrame.mScaleType;
		mRealScaleType = mTempFrame.mRealScaleType;
	}

	@Override
	public void save()
	{
		if (mTempFrame == null)
		{
			mTempFrame = new CoverFrame();
		}
		mTempFrame.mDegree = mDegree;
		mTempFrame.mGestureScale = mGestureScale;
		mTempFrame.mTranslationX = mTranslationX;
		mTempFrame.mTranslationY = mTranslationY;
		mTempFrame.mScaleType = mScaleType;
		mTempFrame.mRealScaleType = mRealScaleType;
	}

	@Override
	public void setDegree(float degree)
	{
		mDegree = degree;
	}

	@Override
	public void setGestureScale(float scale)
	{
		mGestureScale = scale;
	}

	@Override
	public void setGestureTranslation(float tx, float ty)
	{
		mTranslationX = tx;
		mTranslationY = ty;
	}

	@Override
	public void setRealScaleType(int type)
	{
		mRealScaleType = type;
	}

	@Override
	public void setScaleType(int scaleType)
	{
		mScaleType = scaleType;
	}

	@Override
	public CoverFrame clone()
	{
		CoverFrame cloneFrame = null;
		try
		{
			cloneFrame = (CoverFrame) super.clone();
			if (mTempFrame != null)
			{
				// super.clone copies the reference, so the snapshot is cloned again to give the
				// copy its own.
				cloneFrame.mTempFrame = cloneFrame.mTempFrame.clone();
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return cloneFrame;
	}

}
