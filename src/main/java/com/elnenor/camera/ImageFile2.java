package com.elnenor.camera;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A clipped camera picture: the bitmap and the size of the camera view it was taken in.
 */
public class ImageFile2
{
	private Bitmap bitmap;
	private int cameraRealWidth;
	private int cameraRealHeight;

	public void SetCameraRealWH(int width, int height)
	{
		cameraRealWidth = width;
		cameraRealHeight = height;
	}

	public void SetData(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public Bitmap GetBitmap(Context context)
	{
		return bitmap;
	}
}
