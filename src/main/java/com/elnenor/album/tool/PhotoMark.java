package com.elnenor.album.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.elnenor.album.storage.WatermarkRenderer;

/**
 * Where a watermark is drawn over a picture shown in a view of the given size.
 */
public class PhotoMark
{
	/**
	 * The watermark at the picture's left, its bottom one offset above the bottom edge, sized
	 * from the shorter side as WatermarkRenderer puts it on a saved photo.
	 */
	public static Matrix getDrawWaterMarkLeftTopMatrix(int viewWidth, int viewHeight, Bitmap waterMark)
	{
		float shortSide = Math.min(viewWidth, viewHeight);
		float size = WatermarkRenderer.getWatermarkSize(shortSide);
		float centerX = WatermarkRenderer.getPadding(shortSide) + size / 2;
		float centerY = viewHeight - WatermarkRenderer.getVerticalOffset(shortSide, false);
		float scale = Math.min(size / waterMark.getWidth(), size / waterMark.getHeight());
		Matrix matrix = new Matrix();
		matrix.postTranslate(centerX - waterMark.getWidth() / 2.0f, centerY - waterMark.getHeight());
		matrix.postScale(scale, scale, centerX, centerY);
		return matrix;
	}
}
