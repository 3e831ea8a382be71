/*
 * Gathers file-system and asset helpers. Storage checks combine FileUtils.getAvailableSize with
 * either a probe write or a permission check. Deletion funnels through deletePathOptionally into
 * the recursive deleteRecursive. Asset reads open through AssetManager and return streams, byte
 * arrays or null. The trailing methods are alternate names that forward to these helpers.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;


import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera21.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtil {
    private static final String TAG = "com.elnenor.utils.m";

    /**
     * 检查存储空间
     * @param showToast 空间不足时是否吐司提示
     */
    public static boolean hasEnoughStorage(Context context, int minimumStorageSpace, boolean showToast) {
        // The available size is divided by 1024 before the comparison, so minimumStorageSpace is
        // in those units: 2048000 available against a minimum of 1000 gives 2000 > 1000.
        long usableSpace = FileUtils.getAvailableSize();
        float result = usableSpace / 1024F;
        boolean flag = result > minimumStorageSpace;
        // A probe file is created and deleted in the edit folder to show that writing works; an
        // IOException fails the check even when there is enough space, while createNewFile
        // returning false does not.
        File sb = new File(AppDirs.getEditDir() + "/sb.txt");
        try {
            sb.createNewFile();
            sb.delete();
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        }
        if (!flag && showToast) {
            // The toast path casts context to Activity and posts to its UI thread.
            Activity activity = (Activity) context;
            activity.runOnUiThread(
                () -> {
                    // The toast is shown whenever the storage check fails.
                    ToastUtils.show(context, context.getString(R.string.cannot_writer));
                });
        }
        return flag;
    }

    /**
     * 创建.nomedia文件
     */
    public static boolean createNoMediaFile(@NonNull String path) {
        // Returns true when .nomedia already exists or was just made; a blank path or a creation
        // error gives false.
        if (TextUtils.isEmpty(path)) return false;
        FileUtils2.ensureDir(path);
        boolean flag = false;
        File file = new File(path, ".nomedia");
        try {
            if (!file.exists()) {
                flag = file.createNewFile();
            } else {
                flag = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * @param alsoDeleteSelf 是否同时删除自身
     * @return 是否删除成功
     */
    public static boolean deleteRecursive(File file, boolean alsoDeleteSelf) {
        if (file == null) {
            Log.i(TAG, "file is null");
            return false;
        }
        boolean ret = false;
        // Children are removed depth-first, and the first failure stops the walk with false,
        // leaving the rest in place. Otherwise the result is the last child's result, unless the
        // folder itself is deleted, so an empty folder kept in place (alsoDeleteSelf false)
        // reports false.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    ret = deleteRecursive(files[i], true);
                    if (!ret) return ret;
                }
            }
            if (alsoDeleteSelf) ret = file.delete();
        } else {
            ret = file.delete();
        }
        return ret;
    }

    /**
     * @param path 想删除的文件或文件夹的路径
     * @return 是否删除成功
     */
    public static boolean deletePath(String path) {
        return deletePathOptionally(path, false);
    }

    /**
     * @param path           想删除的文件或文件夹的路径
     * @param alsoDeleteSelf 是否同时删除自身，如果path指向文件（而不是文件夹），此参数无效，文件将被删除
     * @return 是否删除成功
     */
    public static boolean deletePathOptionally(String path, boolean alsoDeleteSelf) {
        if (isEmptyPath(path)) {
            Log.i(TAG, "path is null or empty");
            return false;
        }
        File item = new File(path);
        // A missing path counts as success, since there is nothing left to delete; only a blank
        // path fails before this point.
        if (!item.exists()) {
            Log.i(TAG, "path not exists");
            return true;
        }
        return deleteRecursive(item, alsoDeleteSelf);
    }

    /**
     * 可向assets 中读取文件
     */
    public static byte[] readAssetBytes(Context context, String assetFileName) {
        InputStream in = openAsset(context, assetFileName);
        byte[] data = null;
        if (in != null) {
            try {
                // The buffer is sized by available(), and the loop reads until it is full or read
                // returns 0 or -1; an asset that cannot be opened leaves data null.
                data = new byte[in.available()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static InputStream openAsset(Context context, String resName) {
        InputStream inStream = null;
        // Blank or null names and open failures both give null; the caller must close any stream
        // it gets back.
        if (null != resName && !resName.trim().equals("")) {
            AssetManager manager = context.getAssets();
            try {
                inStream = manager.open(resName);
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "IOException");
            }
        } else {
            Log.i(TAG, "resName is null or empty");
        }
        return inStream;
    }

    /**
     * 格式化文件大小
     */

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 判断是否有足够的存储空间
     */
    public static boolean hasEnoughStorageSpace(Context context) {
        long usableSpace = FileUtils.getAvailableSize();
        // The available size divided by 1048576 must be above 3, and ScreenshotHelper.isPermitted
        // must also hold.
        long mbSpace = usableSpace / (1024 * 1024);
        if (mbSpace > 3 && ScreenshotHelper.isPermitted(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 文件或文件夹是否存在
     */
    public static boolean isExistingPath(String path) {
        return (!isEmptyPath(path) && new File(path).exists());
    }

    /**
     * 文件是否存在
     */
    public static boolean isExistingFile(String path) {
        // True only for an existing regular file; unlike isExistingPath, a directory at the path
        // gives false.
        return (!isEmptyPath(path) && new File(path).exists() && new File(path).isFile());
    }

    /**
     * 检查当前设备是否为魅族设备
     */
    public static boolean isMeizuDevice() {
        boolean isMeizu = false;
        if (Build.MANUFACTURER != null) {
            // The manufacturer is lowercased and matched as a substring, so any name containing
            // meizu in any case counts.
            if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("meizu")) {
                isMeizu = true;
            }
        }
        return isMeizu;
    }

    /**
     * 是否为空路径
     */
    private static boolean isEmptyPath(String path) {
        // Whitespace-only paths count as empty, so they are never looked up on disk.
        return (path == null || path.trim().isEmpty());
    }

    /** The whole asset file as bytes, or null when it cannot be read. */
    public static byte[] getAssetsByte(android.content.Context context, String assetPath) {
        if (context == null || assetPath == null) return null;
        java.io.InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns 0 or -1; any IOException gives null, and the
            // stream is closed in every case.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (java.io.IOException ignored) { }
            }
        }
    }

    // Other names callers use for the helpers above.

    public static String getFormatterSize(Context context, long size) {
        return formatFileSize(context, size);
    }

    public static boolean deleteFile(File file, boolean alsoDeleteSelf) {
        return deleteRecursive(file, alsoDeleteSelf);
    }

    public static boolean deleteSDFile(String path) {
        return deletePath(path);
    }

    public static boolean deleteSDFile(String path, boolean alsoDeleteSelf) {
        return deletePathOptionally(path, alsoDeleteSelf);
    }

    public static boolean isFileExists(String path) {
        return isExistingFile(path);
    }

    public static boolean isFolderExists(String path) {
        // True only for an existing directory; a null path gives false.
        return path != null && new File(path).isDirectory();
    }

    /** Copies an asset to a file on the device (kept unless overwrite). */
    public static boolean assets2SD(Context context, String assetPath, String dst, boolean overwrite) {
        return com.elnenor.videotemplatelibs.utils.FileUtils2.copyAsset(context, assetPath, dst, overwrite);
    }
}
