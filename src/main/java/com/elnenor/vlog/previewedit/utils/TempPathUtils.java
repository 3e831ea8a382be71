package com.elnenor.vlog.previewedit.utils;

import android.content.Context;

import com.elnenor.config.ConfigPaths;

import java.io.File;

/** Paths of the videos the vlog editor exports. */
public class TempPathUtils {
    /** A new .mp4 path in the editor's working folder. */
    public static String createSavePath(Context context) {
        String dir = ConfigPaths.getEditDir();
        if (!dir.endsWith(File.separator)) dir += File.separator;
        return dir + "vlog_" + System.currentTimeMillis() + ".mp4";
    }
}
