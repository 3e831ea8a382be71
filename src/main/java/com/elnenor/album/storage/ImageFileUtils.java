/*
 * File and bitmap helpers for the album: they pick a non-clashing file name, copy files channel to
 * channel, delete trees and write bitmaps with an optional watermark. The copy helpers choose a
 * free name with createUniqueFile and copy through copyFile, which removes the target on an
 * IOException. They then test whether the target exists to decide between returning its path and
 * returning null.
 */
package com.elnenor.album.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.setting.WatermarkItem;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageFileUtils {

    /**
     * 工作线程
     *
     * @param context        上下文
     * @param src            原始图片
     * @param watermark      水印item（可能为 null）
     * @param needsTransform 为 true 时直接处理原图，否则先复制一份
     * @return
     */
    @WorkerThread
    public static Bitmap processBitmap(Context context, Bitmap src, @Nullable WatermarkItem watermark, boolean needsTransform) {
        if (null == src || src.isRecycled() || null == context) {
            return src;
        }
        // With needsTransform false, a mutable ARGB_8888 copy is watermarked and src stays
        // untouched; with true, src itself is passed on and may be drawn on.
        Bitmap input = needsTransform ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        // 裁剪，添加水印等处理
        return WatermarkRenderer.applyWatermark(context, input, watermark);
    }

    public static File createUniqueFile(String dir, String filename) {
        FileUtils2.makeDirs(dir);
        File file = new File(dir, filename);
        String name = "";
        String suffix = "jpg";
        // 46 is the char code of '.', so the split happens at the last dot. If there is no dot, or
        // the dot is the last character, the whole name becomes the base and the suffix defaults
        // to jpg.
        final int index = filename.lastIndexOf(46);
        if (index > -1 && index < filename.length() - 1) {
            name = filename.substring(0, index);
            suffix = filename.substring(index + 1);
        } else {
            name = filename;
        }
        // The first try is the name as given, and counters then start at 1. For example, with
        // a.png and a(1).png present the result is a(2).png. Only a File object is returned;
        // nothing is created on disk.
        int n = 1;
        while (file.exists()) {
            filename = name + "(" + n + ")." + suffix;
            file = new File(dir, filename);
            ++n;
        }
        return file;
    }

    public static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Children are deleted first because File.delete fails on a non-empty directory. Their
        // results are ignored, and only the top entry's delete result is returned.
        if (file.isDirectory()) {
            final String[] names;
            for (int length = (names = file.list()).length, i = 0; i < length; ++i) {
                deleteRecursively(path + "/" + names[i]);
            }
        }
        return file.delete();
    }

    /** Copies all of in into out: one transferTo call may copy less than asked. */
    public static void transferAll(FileChannel in, FileChannel out) throws IOException {
        long size = in.size();
        long pos = 0L;
        while (pos < size) {
            long count = in.transferTo(pos, size - pos, out);
            // A zero count would otherwise loop forever, so the copy stops early.
            if (count <= 0) {
                break;
            }
            pos += count;
        }
    }

    public static void copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            transferAll(inChannel, outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial target lets callers treat a missing file as a failed copy.
            dst.delete();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }

                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    // 拷贝到相机目录，并扫描图库，返回新文件路径
    public static String copyToPictures(Context context, String source) {
        if (source != null && !TextUtils.isEmpty(source.trim())) {
            File src = new File(source);
            File dest = createUniqueFile(AppDirs.getCameraPath(), src.getName());
            if (dest != null) {
                copyFile(src, dest);
                // copyFile reports nothing, so the existence of dest is the success test; the
                // gallery scan runs only after a good copy.
                if (!dest.exists()) {
                    return null;
                }
                NetworkUtils.scanFile(context, dest.getAbsolutePath());
                return dest.getAbsolutePath();
            }
        }
        return null;

    }

    /**
     * 复制文件到指定目录。
     * <p>
     * 参数无效时返回 null
     *
     * @param context 上下文
     * @param source  源文件路径
     * @param dst_dir 目标文件保存路径
     * @return 返回复制后的文件路径，可能为null
     */
    public static String copyFileToDir(Context context, String source, String dst_dir) {
        if (null == context || TextUtils.isEmpty(source) || TextUtils.isEmpty(dst_dir)) {
            return null;
        }

        File src = new File(source);
        // Unlike copyToPictures, no gallery scan is done here.
        File dest = createUniqueFile(dst_dir, src.getName());
        if (dest != null) {
            copyFile(src, dest);
            if (!dest.exists()) {
                return null;
            }
            return dest.getAbsolutePath();
        }
        return null;
    }

    /**
     * 保存Bitmap数据成文件到目录
     *
     * @param context
     * @param bitmap     Bitmap数据
     * @param filepath   文件路径，取其文件名
     * @param folder_dir bitmap保存的目录
     * @return
     */
    public static String saveBitmapFile(Context context, Bitmap bitmap, String filepath, String folder_dir, boolean scan_pictures) {
        if (null == context || TextUtils.isEmpty(filepath) || TextUtils.isEmpty(folder_dir)) {
            return null;
        }
        File oldfile = new File(filepath);

        // Only the name of filepath is used, so that file need not exist. The bitmap is saved at
        // quality 100 in folder_dir under a free name.
        String filename = oldfile.getName();
        File file = createUniqueFile(folder_dir, filename);
        if (file != null) {
            return NetworkUtils.saveBitmap(context, bitmap, file.getAbsolutePath(), 100, scan_pictures);
        }
        return null;
    }
}
