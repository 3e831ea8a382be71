/*
 * Returns smiley bitmaps by resource ID, decoding a downsampled RGB_565 copy on the first request
 * and serving it from this loader's own BitmapCache afterwards.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SmileyBitmapLoader {

	private final Context context;
	private final BitmapCache cache;
	
	public SmileyBitmapLoader(Context context){
		this.context = context;
		cache = new BitmapCache();
	}
	
	/**
	 * The size only matters on a cache miss, so a later call with another size gets the bitmap
	 * decoded first; returns null for ID 0 or a failed decode.
	 */
	public Bitmap getBitmap(int resId, int size){
		if(resId == 0){
			return null;
		}
		Bitmap bp = cache.get(resId);
		if(bp == null){
			bp = decodeBitmap(resId, size);
			if(bp != null){
				cache.put(resId, bp);
			}else{
				return null;
			}
		}
		return bp;
	}
	
	/**
	 * Decodes a drawable resource as RGB_565, halving it when its larger side exceeds maxsize.
	 */
	public Bitmap decodeBitmap(int resId, int maxsize){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		// The bounds-only pass fills outWidth/outHeight without allocating pixels; e.g. 200x150
		// with maxsize 140 decodes at sample size 2, about 100x75.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inDither=false;		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		final int width = options.outWidth;
		final int height = options.outHeight;
		int srcWidth = width > height ? width : height;
		if(srcWidth > maxsize){
			options.inSampleSize = 2;
		}
		options.inJustDecodeBounds = false;
		try{
			return BitmapFactory.decodeResource(context.getResources(), resId, options);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
