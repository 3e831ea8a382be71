package com.elnenor.datingwalletlib.frame.util;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapUtils {

    /**
     * A copy of the view's drawing cache, built with auto-scaling; the cache itself is released
     * afterwards. Null when the view gives no cache.
     */
    public static Bitmap copyDrawingCache(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap copy = cache == null ? null : cache.copy(cache.getConfig(), false);
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return copy;
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
        if (src == null) return null;
        return Bitmap.createScaledBitmap(src, Math.max(1, width), Math.max(1, height), filter);
    }

    /** The blurred bitmap as the page background: a mutable ARGB copy. */
    public static Bitmap toBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isMutable()) return bitmap;
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
