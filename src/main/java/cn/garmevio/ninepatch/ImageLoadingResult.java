/*
 * Pairs a decoded bitmap with its optional nine-patch chunk and turns the two into a
 * NinePatchDrawable.
 */
package cn.garmevio.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

public class ImageLoadingResult {
	
	public final Bitmap bitmap;
	public final NinePatchChunk chunk;
	
	protected ImageLoadingResult(Bitmap bitmap, NinePatchChunk chunk) {
		this.bitmap = bitmap;
		this.chunk = chunk;
	}
	
	public NinePatchDrawable getNinePatchDrawable(Resources res, String name) {
		if(bitmap == null) {
			return null;
		}
		NinePatchDrawable drawable;
		// With no chunk, a null chunk and an empty Rect are passed, so the drawable gets zero
		// padding.
		if(chunk == null) {
			drawable = new NinePatchDrawable(res, bitmap, null, new Rect(), name);
		}
		else {
			// The chunk is serialized with toBytes, and its own padding rect is used.
			drawable = new NinePatchDrawable(res, bitmap, chunk.toBytes(), chunk.padding, name);
		}
		return drawable;
	}
	
}
