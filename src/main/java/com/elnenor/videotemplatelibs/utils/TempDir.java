/*
 * Keeps one process-wide temporary output directory path, which ends in a slash whenever it is
 * set. setTempDir fixes the path explicitly; otherwise getTempDir resolves it on first use from
 * the app's external cache or a base directory and creates the folder.
 */
package com.elnenor.videotemplatelibs.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 临时目录设置
 */
public class TempDir {

    private static String tempDirPath;

    public static void setTempDir(String tempDir) {
        tempDirPath = tempDir;
        // A null or empty path is stored as it is, so the next getTempDir call with a context
        // resolves a default.
        if (!TextUtils.isEmpty(tempDirPath)) {
            tempDirPath += tempDirPath.endsWith("/") ? "" : "/";
            new File(tempDirPath).mkdirs();
        }
    }

    /**
     * @return 获取临时文件输出目录
     */
    public static String getTempDir(Context context) {
        // 优先使用应用外部缓存目录
        if (TextUtils.isEmpty(tempDirPath) && context != null) {
            File cacheDir = context.getExternalCacheDir();
            tempDirPath = cacheDir != null ? cacheDir.getAbsolutePath() + "/temp/" : null;
            // Falls back to the base directory when external storage gives no cache directory.
            if (tempDirPath == null) {
                tempDirPath = FileUtils2.getBaseDir() + "video_libs/temp/";

            } else if (!tempDirPath.endsWith("/")) {
                tempDirPath += "/";
            }

            new File(tempDirPath).mkdirs();
        }
        // Returns the unset value, null or empty, when no path was set and the context is null.
        return tempDirPath;
    }
}
