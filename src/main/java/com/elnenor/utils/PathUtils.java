package com.elnenor.utils;

import java.io.File;

import cn.garmevio.tianutils.CommonUtils;

/** The app's folders of {@link FolderPath}, and file paths in them. Each getter makes its folder. */
public class PathUtils extends FolderPath {

    public static final String PATH_CACHE = PATH_APP + File.separator + ".Cache";
    public static final String PATH_TEMP = PATH_APP + File.separator + ".Temp";
    public static final String PATH_VIDEO_TEMP = PATH_APP + File.separator + ".VideoTemp";

    public static String getCacheDir() {
        CommonUtils.MakeFolder(PATH_CACHE);
        return PATH_CACHE;
    }

    public static String getTempPath() {
        CommonUtils.MakeFolder(PATH_TEMP);
        return PATH_TEMP;
    }

    public static String getVideoTempDir() {
        CommonUtils.MakeFolder(PATH_VIDEO_TEMP);
        return PATH_VIDEO_TEMP;
    }

    /** The folder the phone keeps its videos in. */
    public static String getVideoDir() {
        return getSystemVideoPath();
    }

    /** A video file of that name in the phone's video folder. */
    public static String getVideoPath(String name) {
        return getVideoDir() + File.separator + name;
    }

    /** A photo file of that name in the phone's camera folder. */
    public static String getPath(String name) {
        String dir = getSystemCameraPath();
        CommonUtils.MakeFolder(dir);
        return dir + File.separator + name;
    }

    /** A saved file (screen recordings) of that name in the phone's video folder. */
    public static String getFilePath(String name) {
        return getVideoPath(name);
    }
}
