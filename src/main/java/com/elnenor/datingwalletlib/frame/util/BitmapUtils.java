package com.elnenor.datingwalletlib.frame.util;

import android.graphics.Bitmap;

public class BitmapUtils {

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
