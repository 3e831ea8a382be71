/*
 * Declares a single call that decodes an image from a Uri into a whole Bitmap, allowing any
 * exception.
 */
package com.elnenor.socialitylib.ui.widget.photoview.scaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapDecoder {
	public Bitmap decode( Context context, Uri uri ) throws Exception;
}
