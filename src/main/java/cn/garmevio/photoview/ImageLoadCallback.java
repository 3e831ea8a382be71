package cn.garmevio.photoview;

import android.graphics.Bitmap;

/**
 * Result of loading one local picture for a photo page: the bitmap, or null when loading failed.
 */
public interface ImageLoadCallback
{
	void onImageLoaded(String path, Bitmap bitmap);
}
