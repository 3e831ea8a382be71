/*
 * Builds bitmaps for screenshots: it decodes image data and applies a watermark, and it grabs the
 * window or a single view from its drawing cache. It also checks storage permission before reading
 * the latest image path or choosing an error dialog. Each capture method builds the cache, takes
 * what it needs, then destroys the cache before returning.
 */
package com.elnenor.album.storage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.album.AlbumManager;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.ui.ErrorTipDialog;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.utils.NetworkUtils;

/**
 * <p>截图帮助助手
 */
public class ScreenshotHelper {

    @WorkerThread
    public static Bitmap decodeBitmap(@NonNull final Context context, @NonNull final Object data, @Nullable final WatermarkItem item) {
        Bitmap bitmap = Utils.DecodeImage(context, data, 0, -1, -1, -1);
        if (null == bitmap) {
            return null;
        }
        Bitmap result = bitmap;
        // When data is already a Bitmap, a mutable ARGB_8888 copy of the decode result is
        // watermarked; results decoded from other data go to the watermark step as they are.
        if (data instanceof Bitmap) {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return WatermarkRenderer.applyWatermark(context, result, item);
    }

    public static Bitmap captureWindow(Activity fromView) {
        Bitmap bitmap = null;
        View view = fromView.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap mbitmap = view.getDrawingCache();
        if (mbitmap != null) {
            DisplayMetrics dm = new DisplayMetrics();
            fromView.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A crop from the top-left corner is taken only when the cache is at least as large as
            // the display; otherwise null is returned.
            if (dm.widthPixels <= mbitmap.getWidth() && dm.heightPixels <= mbitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(mbitmap, 0, 0, dm.widthPixels, dm.heightPixels);
            }
        }
        view.destroyDrawingCache();
        return bitmap;
    }

    public static Bitmap captureView(View fromView) {
        Bitmap bitmap = null;
        if (fromView != null) {
            fromView.buildDrawingCache();
            Bitmap mbitmap = fromView.getDrawingCache();
            if (mbitmap != null) {
                // The copy keeps the pixels once destroyDrawingCache drops the cache; a null view
                // or a null cache gives null.
                bitmap = mbitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            fromView.destroyDrawingCache();
        }
        return bitmap;
    }

    public static Bitmap captureWindowBelowStatusBar(Activity fromView) {
        Bitmap bitmap = null;
        View view = fromView.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap mbitmap = view.getDrawingCache();
        if (mbitmap != null) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(fromView);
            DisplayMetrics dm = new DisplayMetrics();
            fromView.getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.widthPixels <= mbitmap.getWidth() && dm.heightPixels <= mbitmap.getHeight()) {
                // Example: a 1080x2400 display with a 60 px status bar gives a 1080x2340 bitmap
                // taken from row 60 down.
                bitmap = Bitmap.createBitmap(mbitmap, 0, statusBarHeight, dm.widthPixels, dm.heightPixels - statusBarHeight);
            }
        }
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 是否已经授权
     *
     * @param context
     * @return
     */
    public static boolean isPermitted(Context context) {
        return AlbumManager.hasStoragePermission(context);
    }

    public static String getPermittedPath(Context context) {
        String path = null;
        if (null != context) {
            if (AlbumManager.hasStoragePermission(context)) {
                // Null without a context or without storage permission.
                path = AlbumManager.getLatestImagePath(context);
            }
        }
        return path;
    }

    public static void showPermissionDialog(Context context) {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
        // A dialog appears only when the network is unavailable: type 2 when storage permission is
        // missing, type 1 when it is granted. context must be an Activity because of the cast.
        if (!isNetworkAvailable) {
            if (!isPermitted(context)) {
                ErrorTipDialog dialog = ErrorTipDialog.create((Activity) context, 2);
                dialog.show();
            } else {
                ErrorTipDialog dialog = ErrorTipDialog.create((Activity) context, 1);
                dialog.show();
            }
        }
    }
}
