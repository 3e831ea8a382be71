/*
 * Declares decoding of rectangular parts of an image: read its full size from a Uri, decode a
 * source rectangle at a sample size, report readiness and release resources.
 */
package com.elnenor.socialitylib.ui.widget.photoview.scaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {

	public Point getImageSize( Context context, Uri uri ) throws Exception;

	public Bitmap decodeRegion( Rect sRect, int sampleSize );

	public boolean isReady();

	public void recycle();
}
