package com.elnenor.utils;

import android.content.Context;
import android.view.View;

import java.io.File;

/** Picture helpers of {@link cn.garmevio.imagecore.Utils} plus the web pages' photo paths and hit tests. */
public class PhotoUtils extends cn.garmevio.imagecore.Utils {

    /** The address a web page asks for, made loadable (see NetworkUtils.rewriteUrl). */
    public static String PocoDecodeUrl(Context context, String url) {
        return NetworkUtils.rewriteUrl(context, url);
    }

    /** A new file path in the phone's camera folder for a photo to take (ratio unused). */
    public static String MakeSavePhotoPath(Context context, float ratio) {
        String dir = FolderPath.getSystemCameraPath();
        new File(dir).mkdirs();
        return dir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /** Whether the screen point lies on the view. */
    public static boolean inRangeOfView(View view, float x, float y) {
        return NetworkUtils.isPointInView(view, x, y);
    }

    public static boolean inRangeOfView2(View view, float x, float y) {
        return NetworkUtils.isPointInView(view, x, y);
    }
}
