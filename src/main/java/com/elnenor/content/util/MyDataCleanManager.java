/*
 * Measures and clears the app's cache locations: the internal and external cache directories, the
 * download manager's activity-detail folder and the web view cache folder. getTotalCacheSize adds
 * up the recursive byte counts from getFolderSize and formats the total as one string.
 * clearAllCache deletes through FileUtil, SpecialMgr and FolderPath. Both catch any Throwable and
 * print it, so a failure never reaches the caller.
 */
package com.elnenor.content.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.elnenor.resource.DownloadMgr;
import com.elnenor.specialActivity.net.SpecialMgr;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.FolderPath;

import java.io.File;

public class MyDataCleanManager {
    public static String getTotalCacheSize(@NonNull Context context) {
        String cacheSize;
        try {
            long internalCache = getFolderSize(context.getCacheDir());
            long externalCache = 0;
            // External cache is counted only when storage is mounted; otherwise it stays 0.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                externalCache = getFolderSize(context.getExternalCacheDir());
            }

            long sdDownloadCache =  getFolderSize(new File(DownloadMgr.getInstance().ACTIVITY_DETAIL_CACHE_PATH));

            long webViewCache = getFolderSize(new File(FolderPath.PATH_WEBVIEW_CACHE_FOLDER));

            // Example: 1024 internal, 0 external, 2048 download and 0 web view bytes give 3072
            // bytes to format.
            cacheSize = FileUtil.getFormatterSize(context, internalCache + externalCache + sdDownloadCache + webViewCache);
        } catch (Throwable e){
            e.printStackTrace();
            // A failure outside getFolderSize, such as in DownloadMgr or FileUtil, still returns a
            // formatted size of 0.
            cacheSize = FileUtil.getFormatterSize(context, 0);
        }

        return cacheSize;
    }

    /**
     * 清除内部缓存、外部缓存(已挂载时，同时删除webview数据库)、活动详情缓存和网页缓存目录
     */
    public static void clearAllCache(@NonNull Context context) {
        try{
            FileUtil.deleteFile(context.getCacheDir(), false);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                FileUtil.deleteFile(context.getExternalCacheDir(), false);
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
            }

            SpecialMgr.clearCache();
            FolderPath.clearWebCacheFolder();

        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    // 获取文件夹大小(递归)
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a path that is not a directory or cannot be read. A null
            // file also fails here. The exception is caught below, so such a folder counts as 0
            // bytes.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            // A failure partway through returns the bytes summed so far.
            e.printStackTrace();
        }
        return size;
    }

}
