/*
 * Clears and measures this app's caches from a worker thread. clearCache deletes the contents of
 * the app cache directories, the WebView databases, the app-specific cache folders and temp dirs,
 * then Glide's disk cache and the dialog cache. getCacheSize adds up a matching set of folders
 * with the recursive getDirSize and returns a size string formatted for display. Both methods
 * catch their own errors, so the caller gets no exception.
 */
package com.elnenor.content.cache;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.dialog.ViewUtils;

import com.elnenor.config.ConfigPaths;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.FileUtil;
import com.bumptech.glide.Glide;

import java.io.File;

public class CacheManager {
    @WorkerThread
    public static void clearCache(@NonNull Context context) {
        // Each of the three stages has its own try, so a failure while deleting files still lets
        // Glide and the dialog cache be cleared.
        try {
            FileUtil.deleteRecursive(context.getCacheDir(), false);
            // The external cache dir and the WebView databases are touched only while external
            // storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                FileUtil.deleteRecursive(context.getExternalCacheDir(), false);
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
            }
            AppDirs.clearWebCache();
            AppDirs.clearImageCache();
            AppDirs.clearEditFolder();
            AppDirs.clearImageCache();
            ConfigPaths.clearTempDirs(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            Glide.get(context).clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ViewUtils.clearDialogCache();
        } catch (Exception e) {
        }
    }

    /**
     * Adds up the byte length of every file below the given directory, recursing into subfolders.
     * A plain file or an unreadable folder makes listFiles return null and counts as 0; an
     * exception partway through returns the sum gathered so far.
     */
    public static long getDirSize(@NonNull File file) {
        long size = 0;
        try {
            File[] files = file.listFiles();
            if (files == null) {
                return 0;
            }
            for (File file2 : files) {
                if (file2 != null) {
                    if (file2.isDirectory()) {
                        size += getDirSize(file2);
                    } else {
                        size += file2.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @WorkerThread
    public static String getCacheSize(@NonNull Context context) {
        try {
            long fileSize = getDirSize(context.getCacheDir());
            // As in clearCache, external storage counts only when it is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fileSize += getDirSize(context.getExternalCacheDir());
            }
            fileSize += getDirSize(new File(AppDirs.getWebCacheDir()));
            fileSize += getDirSize(new File(AppDirs.getImageCacheDir()));
            fileSize += getDirSize(new File(AppDirs.getEditDir()));
            // The dialog cache paths get their own try, so a failure there keeps the sizes already
            // added.
            try {
                for (String s : ViewUtils.getDialogCachePaths()) {
                    fileSize += getDirSize(new File(s));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FileUtil.formatFileSize(context, fileSize);
        } catch (Throwable e) {
            e.printStackTrace();
            return FileUtil.formatFileSize(context, 0);
        }
    }
}
