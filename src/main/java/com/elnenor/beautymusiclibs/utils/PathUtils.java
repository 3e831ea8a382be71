package com.elnenor.beautymusiclibs.utils;

import android.text.TextUtils;

/** Paths of music sources. */
public class PathUtils {
    /** A file on the device (absolute path or file: URI), as opposed to a web address. */
    public static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return path.startsWith("/") || path.startsWith("file:");
    }
}
