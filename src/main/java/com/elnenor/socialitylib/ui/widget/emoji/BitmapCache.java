/*
 * Holds decoded bitmaps keyed by resource ID behind synchronized methods; ID 0 and null bitmaps
 * are never stored, and get returns null for ID 0.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    private LruCache<Integer, Bitmap> cache;
    private final int maxSize;

    public BitmapCache() {
    	maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Without a sizeOf override LruCache counts each bitmap as one entry, so capacity is the
        // max heap in KB divided by eight, as an entry count.
        cache = new LruCache<Integer, Bitmap>(maxSize / 8);
    }
    
    public synchronized void put(int resId, Bitmap bitmap) {
        // An ID already cached keeps its first bitmap.
        if (cache.get(resId) == null && resId != 0 && bitmap != null) {
            cache.put(resId, bitmap);
        }
    }

    public synchronized Bitmap get(int resId){
    	if (cache != null && resId != 0) {
            return cache.get(resId);
        }
        return null;
    }
}
