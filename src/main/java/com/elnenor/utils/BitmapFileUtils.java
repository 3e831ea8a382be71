/*
 * Passes all five arguments unchanged to NetworkUtils.saveBitmap and returns its path string.
 */
package com.elnenor.utils;

/** Saving of pictures (see {@link NetworkUtils#saveBitmap}). */
public class BitmapFileUtils {

    public static String saveBitmap(android.content.Context context, android.graphics.Bitmap bitmap, String path,
                                    int quality, boolean scan) {
        return NetworkUtils.saveBitmap(context, bitmap, path, quality, scan);
    }
}
