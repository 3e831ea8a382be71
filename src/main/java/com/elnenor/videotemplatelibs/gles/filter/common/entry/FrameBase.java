/*
 * Declares the per-frame state a transformer reads and writes: rotation, gesture scale and
 * translation, a requested and a real scale type (cover or uncover), and save/restore of a
 * snapshot.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.entry;

import java.io.Serializable;

/**
 * Description : 图片操作信息接口
 */
public interface FrameBase extends Serializable, Cloneable
{

	int SCALE_TYPE_COVER = 0x0001;

	int SCALE_TYPE_UNCOVER = 0x0002;

	float getDegree();

	float getGestureScale();

	float getGestureTranslationX();

	float getGestureTranslationY();

	int getRealScaleType();

	int getScaleType();

	void reset();

	void resetGestureParams();

	void restore();

	void save();

	void setDegree(float degree);

	void setGestureScale(float scale);

	void setGestureTranslation(float tx, float ty);

	void setRealScaleType(int type);

	void setScaleType(int type);

}
