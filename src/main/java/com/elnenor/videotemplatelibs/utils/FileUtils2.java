/*
 * Helpers for existence checks, folder creation and deletion, copying, moving, copying assets and
 * reading text. A path that begins with ASSET_PREFIX is treated as an asset: exists accepts it
 * without touching the disk, and copyAsset and readAssetText strip the prefix before opening it
 * through AssetManager. Every copy goes through write, and every text read goes through readText.
 * Failures come back as false or null instead of exceptions, except from clearDir and
 * closeQuietly, which return nothing.
 */
package com.elnenor.videotemplatelibs.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** File and asset helpers of the video engine. */
public class FileUtils2 {
    /**
     * Prefix that marks a path as an asset rather than a file.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /** The app's files folder (ends with a separator); the temp folder before the app is up. */
    public static String getBaseDir() {
        android.content.Context c = com.elnenor.config.ConfigPaths.getAppContext();
        // /tmp is used only when the java.io.tmpdir property is unset.
        File dir = c != null ? c.getFilesDir() : new File(System.getProperty("java.io.tmpdir", "/tmp"));
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean exists(String path) {
        // An asset URL counts as existing without the asset being opened; only file paths are
        // checked on disk.
        return !TextUtils.isEmpty(path) && (path.startsWith(ASSET_PREFIX) || new File(path).exists());
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /** A non-empty path of an existing file. */
    public static boolean isValidPath(String path) {
        // fileExists also accepts folders, so the isFile check narrows this to regular files.
        return fileExists(path) && new File(path).isFile();
    }

    public static boolean makeDirs(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File f = new File(path);
        // Returns true when the folder already exists, and false when the path exists as a regular
        // file.
        return f.isDirectory() || f.mkdirs();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File f = new File(path);
        // Folders go through deleteDir because File.delete fails on a folder that still has
        // content.
        return f.exists() && (f.isDirectory() ? deleteDir(path) : f.delete());
    }

    /** Deletes a file, or a folder's content (and the folder itself when deleteSelf). */
    public static boolean delete(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) return false;
        File f = new File(path);
        if (!f.exists()) return false;
        if (f.isFile()) return f.delete();
        // clearDir reports nothing, so the result reflects only the folder's own deletion, or true
        // when deleteSelf is false.
        clearDir(path, null);
        return !deleteSelf || f.delete();
    }

    public static boolean deleteDir(String path) {
        return delete(path, true);
    }

    /** Deletes the files in dir that the filter accepts (all when it is null). */
    public static void clearDir(String dir, FileFilter filter) {
        if (TextUtils.isEmpty(dir)) return;
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File f : files) {
            // The filter applies only at the top level; an accepted subfolder is emptied
            // completely.
            if (filter != null && !filter.accept(f)) continue;
            if (f.isDirectory()) {
                // The subfolder is emptied first so that the following delete can succeed.
                clearDir(f.getPath(), null);
            }
            f.delete();
        }
    }

    public static boolean copyFile(String src, String dst) {
        // A folder passes fileExists, but opening it as a stream throws, so the catch returns
        // false.
        if (!fileExists(src) || TextUtils.isEmpty(dst)) return false;
        try (InputStream in = new FileInputStream(src)) {
            return write(in, dst);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean moveFile(String src, String dst) {
        if (!fileExists(src) || TextUtils.isEmpty(dst)) return false;
        File d = new File(dst);
        if (d.getParentFile() != null) d.getParentFile().mkdirs();
        // A rename is tried first, and it fails across file systems; copy-then-delete is the
        // fallback there. If that delete fails, false is returned while dst already holds the
        // copy.
        if (new File(src).renameTo(d)) return true;
        return copyFile(src, dst) && new File(src).delete();
    }

    /** Copies an asset to a file; an existing file is kept unless overwrite. */
    public static boolean copyAsset(Context context, String assetPath, String dst, boolean overwrite) {
        if (context == null || TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(dst)) return false;
        // An existing destination counts as success without its content being checked.
        if (!overwrite && new File(dst).exists()) return true;
        // Removing the prefix lets both the URL form and a plain asset name reach AssetManager.
        try (InputStream in = context.getAssets().open(assetPath.replace(ASSET_PREFIX, ""))) {
            return write(in, dst);
        } catch (Exception e) {
            return false;
        }
    }

    public static String toAssetPath(String assetPath) {
        // The prefix is added only once; null and already-prefixed paths come back unchanged.
        return assetPath == null || assetPath.startsWith(ASSET_PREFIX) ? assetPath : ASSET_PREFIX + assetPath;
    }

    public static String readAssetText(Context context, String assetPath) {
        if (context == null || assetPath == null) return null;
        try (InputStream in = context.getAssets().open(assetPath.replace(ASSET_PREFIX, ""))) {
            return readText(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readFileText(String path) {
        if (!fileExists(path)) return null;
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static String readText(InputStream in) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        // The reader is not closed here; the caller's try-with-resources closes the underlying
        // stream.
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = r.readLine()) != null) sb.append(line).append('\n');
        return sb.toString();
    }

    private static boolean write(InputStream in, String dst) throws java.io.IOException {
        File d = new File(dst);
        // The result of mkdirs is ignored; a missing parent shows up as an exception from
        // FileOutputStream.
        if (d.getParentFile() != null) d.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(d)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        // Reached only after the output is closed; any I/O error propagates to the public callers,
        // which turn it into false.
        return true;
    }
}
