package com.elnenor.videotemplatelibs.utils;

/** File checks of the template engine's picture loader. */
public class FileUtils {
    /** A file path that exists, or an asset URL. */
    public static boolean exists(String path) {
        return FileUtils2.exists(path);
    }
}
