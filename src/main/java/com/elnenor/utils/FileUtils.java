package com.elnenor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.elnenor.framework.MyApplication;

/** The file helpers of {@link FileUtil}, under the names the camera and video pages use. */
public class FileUtils extends FileUtil {

    public static boolean exists(String path) {
        return isExistingPath(path);
    }

    public static boolean isFileExists(String path) {
        return isExistingFile(path);
    }

    public static boolean deleteFile(String path) {
        return deletePath(path);
    }

    /** Empties the folder; with alsoDeleteSelf the folder goes too. */
    public static boolean delete(String path, boolean alsoDeleteSelf) {
        return deletePathOptionally(path, alsoDeleteSelf);
    }

    public static boolean deleteDir(String path) {
        return deletePathOptionally(path, true);
    }

    /** True when more than freeMb megabytes are free on the storage (a toast tells otherwise). */
    public static boolean checkSDFreeMemory(Context context, int freeMb, boolean showToast) {
        return hasEnoughStorage(context, freeMb * 1024, showToast);
    }

    public static String formatSize(Context context, long size) {
        return formatFileSize(context, size);
    }

    /** Free bytes on the external storage. */
    public static long getAvailableSize() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return fs.getAvailableBytes();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Announces the file to the media store. */
    public static void scanFile(String path) {
        NetworkUtils.scanFile(MyApplication.getApp(), path);
    }
}
