/*
 * Holds one captured frame's raw image bytes together with the camera state set through its
 * setters, and clip turns them into a cropped, rotated and mirrored ImageFile2. The crop aspect
 * depends on the preview ratio, and the result is cached until clearAll drops it.
 */
package com.elnenor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Size;

import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ShareData;

public class CameraCaptureData
{
	/**
	 * Upper bound for both output width and height passed to the bitmap builder.
	 */
	public static final int MAX_OUT_SIZE = 2800;
	public byte imgData[] = null;
	public int degree = 0;
	public boolean isSelfMirror = false;
	public boolean isFullRatio = false;
	public boolean isFront = false;
	@Size(2)
	public int cameraViewWH[] = {-1, -1};
	public int cameraRealHeadMaskH = 0;
	public int cameraPreviewRatio = -1; //1，4：3， 0，16：9，2，1：1
	public int screenOrientation = 0;

	/**
	 * Cache for the result of clip.
	 */
	public ImageFile2 imageFile = null;

	public void setImgData(byte[] imgData)
	{
		this.imgData = imgData;
	}

	public void setCameraViewWH(int[] cameraViewWH)
	{
		this.cameraViewWH = cameraViewWH;
	}

	public void setSelfMirror(boolean selfMirror)
	{
		isSelfMirror = selfMirror;
	}

	public void setFullRatio(boolean fullRatio)
	{
		isFullRatio = fullRatio;
	}

	public void setFront(boolean front)
	{
		isFront = front;
	}

	public void setCameraPreviewRatio(int cameraPreviewRatio)
	{
		this.cameraPreviewRatio = cameraPreviewRatio;
	}

	public void setDegree(int degree)
	{
		this.degree = degree;
	}

	public void setScreenOrientation(int screenOrientation)
	{
		this.screenOrientation = screenOrientation;
	}

	public ImageFile2 clip(Context context)
	{
		if(imageFile != null)
		{
			// Later calls return the cached result even if fields changed after the first call;
			// clearAll empties the cache.
			return imageFile;
		}
		int photo_rotate = degree;
		int mirror = 0;
		if (isSelfMirror && isFront)
		{
			// Mirroring applies only to the front camera with self-mirror on.
			mirror = 1;
		}
		Bitmap bitmap = null;
		if (cameraPreviewRatio == CameraConfigType.RatioType.picture_pre_radio_1_1)
		{
			// Ratio of the head mask height to a 4:3 preview at screen width; for width 1080 the
			// preview is 1440, so a 360 mask gives 0.25.
			float yScale = cameraRealHeadMaskH * 1f / (ShareData.m_screenWidth * 4f / 3f);
			bitmap = MakeBmpV2.CreateBitmapV3(imgData, photo_rotate, mirror, 1f, 0, yScale, screenOrientation, isFront, MAX_OUT_SIZE, MAX_OUT_SIZE, Bitmap.Config.ARGB_8888);
		} else if (cameraPreviewRatio == CameraConfigType.RatioType.picture_pre_radio_3_4)
		{
			bitmap = MakeBmpV2.CreateBitmapV3(imgData, photo_rotate, mirror, 4f/3f, 0f, 0f, screenOrientation, isFront, MAX_OUT_SIZE, MAX_OUT_SIZE, Bitmap.Config.ARGB_8888);
		} else if (cameraPreviewRatio == CameraConfigType.RatioType.picture_pre_radio_9_16)
		{
			if (isFullRatio)
			{
				// Full-screen mode uses the real screen aspect instead of 16:9, so 2340 by 1080
				// gives about 2.17.
				float fullScale = ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
				bitmap = MakeBmpV2.CreateBitmapV3(imgData, photo_rotate, mirror, fullScale, 0, 0, screenOrientation, isFront, MAX_OUT_SIZE, MAX_OUT_SIZE, Bitmap.Config.ARGB_8888);
			} else
			{
				bitmap = MakeBmpV2.CreateBitmapV3(imgData, photo_rotate, mirror, 16f/9f, 0, 0, screenOrientation, isFront, MAX_OUT_SIZE, MAX_OUT_SIZE, Bitmap.Config.ARGB_8888);
			}
		}


		// For an unset or unknown ratio the bitmap stays null, yet an ImageFile2 is still built
		// and cached.
		imageFile = new ImageFile2();
		imageFile.SetCameraRealWH(cameraViewWH[0], cameraViewWH[1]);
		imageFile.SetData(bitmap);
		return imageFile;
	}


	public void setCameraRealHeadMaskH(int cameraRealHeadMaskH) {
        this.cameraRealHeadMaskH = cameraRealHeadMaskH;
    }

	/**
	 * 所有的核心数据的引用全部干掉
	 */
	public void clearAll()
	{
		imageFile = null;
		imgData = null;
	}
}
