package com.elnenor.videosupportlibs.utils;

import android.text.TextUtils;

import java.io.File;

/** Files of the split view's thumbnail cache. */
public class FileUtils {
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A new file path for a thumbnail of the named video, in the app's cache folder. */
    public static String buildThumbPath(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir", "/tmp"), "video_thumbs");
        dir.mkdirs();
        String base = TextUtils.isEmpty(name) ? "thumb" : name.replaceAll("[^A-Za-z0-9_.-]", "_");
        return new File(dir, base + "_" + System.nanoTime() + ".jpg").getPath();
    }
}
