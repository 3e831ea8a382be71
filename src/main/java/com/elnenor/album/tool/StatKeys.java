package com.elnenor.album.tool;

import android.graphics.Bitmap;
import android.view.View;

import com.elnenor.album.storage.ScreenshotHelper;

/**
 * Pictures kept for a page (the source): its picture as it shows now.
 */
public class StatKeys
{
	/** The source page's picture, or null when the source is no view. */
	public static Bitmap getBitmap(Object source)
	{
		return source instanceof View ? ScreenshotHelper.captureView((View) source) : null;
	}
}
