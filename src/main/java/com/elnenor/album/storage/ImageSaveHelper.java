/*
 * Saves an edited image, given as a Bitmap or a file path, to the camera pictures directory. When
 * album sync is on in settings, it also saves to the album directory and adds a record in
 * AlbumCache. saveImage decides the thread, then saveImageInternal picks for each copy whether it
 * is watermarked, saved as is or byte-copied. Album writes go through copyImageToDir or
 * saveBitmapToDir, which insert a record only for a file that exists; pictures writes pass a scan
 * request instead. Deletion removes the files first and then their records.
 */
package com.elnenor.album.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.ui.SaveProgressDialog;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.MainThreadHelper;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ThreadPoolManager2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>
 * 图片保存助手
 */
public class ImageSaveHelper {

    // 图片保存完成监听器
    public interface OnPathSavedListener {
        void onPathReady(String path);
    }

    // 同步到相册完成
    public interface OnFinishedListener {
        void onFinished();
    }

    // 确认删除回调
    public interface OnConfirmListener {
        void onConfirmed();
    }


    /**
     * <p>保存图片，可能在子线程异步保存
     * <p>
     * 注意：
     * <p>1.可以是在主线程中调用
     * <p>2.data可以是Bitmap、String(文件路径)，不可以为其它数据类型
     * <p>3.return_path和filepath可能不同
     *
     * @param context         应用程序Context
     * @param data            数据（可以是Bitmap、String(文件路径)，不可为其它类型）
     * @param filepath        保存文件路径
     * @param watermark       水印（可能为 null）
     * @param needsWatermark  是否需要水印
     * @param finishedListener 保存完成监听器，return_path和filepath可能不同
     */
    public static void saveImage(final Context context, final Object data, final String filepath, @Nullable final WatermarkItem watermark,
                                 final boolean needsWatermark, final OnPathSavedListener finishedListener) {
        final boolean needSync = SettingStorage.isSyncToAlbum();
        // The watermark counts as usable only when it is non-null with a non-zero id and a
        // showRes. Below, this gates the pictures copy, while the caller's needsWatermark gates
        // the album copy.
        final boolean needWatermark = null != watermark && watermark.id != 0 && watermark.showRes != null;

        // Without a mounted SD card the save runs synchronously on the calling thread, unless that
        // is the main thread. Otherwise it runs on the pool, and the listener is called from the
        // worker thread.
        if (!FileUtils2.isSdcardMounted() && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            String return_path = saveImageInternal(context, data, filepath, watermark, needSync, needWatermark, needsWatermark);
            if (null != finishedListener) {
                finishedListener.onPathReady(return_path);
            }
        } else {
            // On this path onPathReady is called from a pool thread, even when saveImage was
            // called on the main thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String return_path = saveImageInternal(context, data, filepath, watermark, needSync, needWatermark, needsWatermark);
                    if (null != finishedListener) {
                        finishedListener.onPathReady(return_path);
                    }
                }
            };
            ThreadPoolManager2.getInstance().execute(runnable);
        }

    }

    @WorkerThread
    private static String saveImageInternal(Context context, Object data, String filepath, @Nullable WatermarkItem watermarkItem, boolean needsSyncToAlbum, boolean needsSetWatermark, boolean needsWatermark) {
        if (null == data) {
            return null;
        }

        // An empty filepath becomes a timestamped name in the edit directory. Only its file name
        // matters later, since every save picks its own directory.
        String output = filepath;
        if (TextUtils.isEmpty(output)) {
            output = AppDirs.getEditFilePath(String.format(Locale.CHINA, "camera_21_%d.jpg", System.currentTimeMillis()));
        }
        String return_path = output;
        // With sync on, two files are written: one in the pictures directory, whose path is
        // returned, and one in the album directory with a record. Example: Bitmap data, a usable
        // watermark, needsWatermark false and a filepath ending in a.jpg. The pictures file is
        // watermarked and named a.jpg or a(n).jpg, and a plain album copy takes that same name.
        if (needsSyncToAlbum) {
            if (data instanceof Bitmap) {
                Bitmap resultBitmap = (Bitmap) data;
                if (needsSetWatermark && needsWatermark) {
                    // processBitmap with false copies first, so the caller's bitmap stays
                    // unwatermarked; the same watermarked result feeds both files.
                    Bitmap bitmap = ImageFileUtils.processBitmap(context, resultBitmap, watermarkItem, false);
                    saveBitmapToDir(context, output, bitmap);
                    return_path = saveBitmapToPictures(context, output, bitmap);
                } else if (!needsSetWatermark && !needsWatermark) {
                    saveBitmapToDir(context, output, resultBitmap);
                    return_path = saveBitmapToPictures(context, output, resultBitmap);
                } else {
                    if (needsSetWatermark) {
                        return_path = saveBitmapToPictures(context, output, ImageFileUtils.processBitmap(context, resultBitmap, watermarkItem, false));
                        // The album copy is named after the pictures file just written; if
                        // return_path is null here, no album file is made.
                        saveBitmapToDir(context, return_path, resultBitmap);
                    }
                    // With only needsWatermark set, the album gets the watermarked copy under
                    // output's name and the pictures directory gets the plain bitmap.
                    if (needsWatermark) {
                        saveBitmapToDir(context, return_path, ImageFileUtils.processBitmap(context, resultBitmap, watermarkItem, false));
                        return_path = saveBitmapToPictures(context, return_path, resultBitmap);
                    }
                }
            } else if (data instanceof String) {
                String src_path = (String) data;
                int[] src_dimen = FileUtils2.getImageSize(src_path);
                int width = src_dimen[0];
                int height = src_dimen[1];
                // With no watermark on either side, the file bytes are copied rather than decoded
                // and re-encoded.
                if (!needsSetWatermark && !needsWatermark) {
                    copyImageToDir(context, src_path);
                    return_path = copyImageToPictures(context, src_path);
                } else if (needsSetWatermark && needsWatermark) {
                    // The freshly decoded bitmap belongs to this call, so true lets processBitmap
                    // draw on it without another copy.
                    Bitmap bitmap = ImageFileUtils.processBitmap(context,
                            Utils.DecodeFinalImage(context, data, width, -1, height, -1, -1), watermarkItem, true);
                    saveBitmapToDir(context, output, bitmap);
                    return_path = saveBitmapToPictures(context, output, bitmap);
                } else {
                    // Exactly one flag is set in this case: the side whose flag is on gets a
                    // decoded, watermarked image, and the other side gets a byte copy of the
                    // source.
                    if (needsSetWatermark) {
                        Bitmap bitmap = ImageFileUtils.processBitmap(context,
                                Utils.DecodeFinalImage(context, data, width, -1, height, -1, -1), watermarkItem, false);
                        return_path = saveBitmapToPictures(context, output, bitmap);
                    } else {
                        return_path = copyImageToPictures(context, src_path);
                    }
                    if (needsWatermark) {
                        Bitmap bitmap = ImageFileUtils.processBitmap(context,
                                Utils.DecodeFinalImage(context, data, width, -1, height, -1, -1), watermarkItem, true);
                        // Named after the pictures file, which may already carry a (n) suffix.
                        saveBitmapToDir(context, return_path, bitmap);
                    } else {
                        copyImageToDir(context, src_path);
                    }
                }
            }
        } else {
            // With sync off, only the pictures file is written and only the usable-watermark check
            // decides watermarking; needsWatermark is ignored.
            if (data instanceof Bitmap) {
                Bitmap resultBitmap = (Bitmap) data;
                if (needsSetWatermark) {
                    Bitmap bitmap = ImageFileUtils.processBitmap(context, resultBitmap, watermarkItem, false);
                    return_path = saveBitmapToPictures(context, output, bitmap);
                } else {
                    return_path = saveBitmapToPictures(context, output, resultBitmap);
                }
            } else if (data instanceof String) {
                String src_path = (String) data;
                int[] src_dimen = FileUtils2.getImageSize(src_path);
                int width = src_dimen[0];
                int height = src_dimen[1];
                if (needsSetWatermark) {
                    Bitmap bitmap = ImageFileUtils.processBitmap(context,
                            Utils.DecodeFinalImage(context, data, width, -1, height, -1, -1), watermarkItem, false);
                    return_path = saveBitmapToPictures(context, output, bitmap);
                } else {
                    return_path = copyImageToPictures(context, src_path);
                }
            }
        }

        // Null when the pictures save or copy fails. For data that is neither Bitmap nor String,
        // nothing is written and output is returned.
        return return_path;
    }

    /**
     * 删除图片文件，再从数据库中删除记录；在主线程调用时切到子线程执行
     *
     * @param context
     * @param items
     * @param confirmListener
     */
    public static void deleteImages(final Context context, final ArrayList<PhotoItem> items, final OnConfirmListener confirmListener) {
        // Only main-thread calls move to the pool, where confirmListener also fires; other calls
        // do the work and fire it on the calling thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // A null context or a null or empty list does nothing, and the listener is not called.
            if (null != context && null != items && items.size() > 0) {
                Runnable runnable = () -> {
                    for (int i = 0; i < items.size(); i++) {
                        PhotoItem item = items.get(i);
                        if (null != item) {
                            if (FileUtil.isExistingFile(item.getResPath())) {
                                // deleteRecursively also removes a directory path together with
                                // all its contents.
                                ImageFileUtils.deleteRecursively(item.getResPath());
                            }
                        }
                    }
                    // Records are dropped only after the file loop, in one deletePhotos call for
                    // the whole list.
                    AlbumCache.getInstance(context).deletePhotos(items);
                    if (null != confirmListener) {
                        confirmListener.onConfirmed();
                    }
                };
                ThreadPoolManager2.getInstance().execute(runnable);

            }
        } else {
            if (null != context && null != items && items.size() > 0) {
                // 删除图片文件
                for (int i = 0; i < items.size(); i++) {
                    PhotoItem item = items.get(i);
                    if (null != item) {
                        if (FileUtil.isExistingFile(item.getResPath())) {
                            ImageFileUtils.deleteRecursively(item.getResPath());
                        }
                    }
                }
                // 数据库中删除
                AlbumCache.getInstance(context).deletePhotos(items);
                if (null != confirmListener) {
                    confirmListener.onConfirmed();
                }
            }
        }
    }

    /**
     * 仅同步系统相册回原来的系统目录，不做删除操作
     *
     * @param context
     * @param item
     * @param listener
     */
    public static void deleteImage(final Context context, final PhotoItem item, final OnFinishedListener listener) {
        if (null != context && null != item) {
            // Nothing runs, and the listener is never called, when context or item is null or the
            // file is missing.
            if (FileUtil.isExistingFile(item.getResPath())) {
                Runnable runnable = () -> {
                    // 拷贝回系统相册,扫描图库
                    ImageFileUtils.copyToPictures(context, item.getResPath());
                    // Posting moves the callback from the pool thread to the main thread.
                    MainThreadHelper.post(() -> {
                        if (null != listener) {
                            listener.onFinished();
                        }
                    });
                };
                ThreadPoolManager2.getInstance().execute(runnable);
            }
        }
    }

    public static void showDeleteDialog(Context context, ArrayList<PhotoItem> items, OnFinishedListener listener) {
        // Called off the main thread, this does nothing: no dialog appears and the listener is not
        // handed on.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            SaveProgressDialog dialog = SaveProgressDialog.create(context, items, listener);
            dialog.show();
        }
    }

    private static void insertMediaRecord(Context context, String path) {
        // The record uses the current time as its create date and a fixed image mime type; a
        // missing file adds no record.
        if (null != context && FileUtil.isExistingFile(path)) {
            PhotoItem item = new PhotoItem();
            item.setCreateDate(System.currentTimeMillis());
            item.setResPath(path);
            item.setMimeType("image");
            AlbumCache.getInstance(context).insertPhoto(item);
        }
    }

    /**
     * 拷贝图片，复制到相册目录，并将图片记录插入数据库
     *
     * @param context
     * @param src
     * @return
     */
    private static String copyImageToDir(Context context, String src) {
        String dst = ImageFileUtils.copyFileToDir(context, src, AppDirs.getAlbumDir());
        if (FileUtil.isExistingFile(dst)) {
            insertMediaRecord(context, dst);
        }
        return dst;
    }

    /**
     * 保存图片，保存到相册目录，并插入数据库
     *
     * @param context
     * @param path
     * @param bitmap
     * @return
     */
    private static String saveBitmapToDir(Context context, String path, Bitmap bitmap) {
        // false skips the gallery scan for the album directory; a record is added only when the
        // save produced a file.
        String dst = ImageFileUtils.saveBitmapFile(context, bitmap, path, AppDirs.getAlbumDir(), false);
        if (FileUtil.isExistingFile(dst)) {
            insertMediaRecord(context, dst);
        }
        return dst;
    }

    private static String saveBitmapToPictures(Context context, String path, Bitmap bitmap) {
        if (null != bitmap) {
            // true requests a scan of the saved file; a null bitmap, such as a null decode result,
            // returns null without writing.
            return ImageFileUtils.saveBitmapFile(context, bitmap, path, AppDirs.getCameraPath(), true);
        }
        return null;
    }

    private static String copyImageToPictures(Context context, String src) {
        // Returns null when the copy fails; on success the new file is passed to scanFile.
        String dst = ImageFileUtils.copyFileToDir(context, src, AppDirs.getCameraDir());
        if (FileUtil.isExistingFile(dst)) {
            NetworkUtils.scanFile(context, dst);
            return dst;
        }
        return null;
    }
}
