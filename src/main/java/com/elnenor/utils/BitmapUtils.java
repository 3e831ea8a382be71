/*
 * Converts between files, streams and bitmaps. Stream and file inputs become CameraEntry arrays
 * through MediaItemFactory, optionally copied into fresh TempFileCache paths. Decoding goes
 * through imagecore Utils and then BitmapScaler against the screen width. The circle helpers mask
 * a bitmap with a drawn circle and the SRC_IN transfer mode. getImageBitmap loads URLs with Glide
 * on a worker thread and posts the list back.
 */
package com.elnenor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.garmevio.framework.TempFileCache;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.camera.CameraEntry;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class BitmapUtils {
    /**
     * SRC_IN keeps the image's own alpha and replaces the color of every visible pixel, so a
     * one-color icon takes the tint; a null view is ignored.
     */
    public static void setTintColor(Context context,ImageView target,int color){
        if (target!=null){
            target.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Nullable
    public static CameraEntry[] saveStreamAsItems(InputStream is) {
        if (is == null) return null;
        // Each call gets a fresh temp path; when saveStream reports failure no entry is made and
        // null is returned.
        String tp = TempFileCache.obtainPath();
        if (FileUtils2.saveStream(tp, is))
            return new CameraEntry[]{MediaItemFactory.createEntry(tp)};
        return null;
    }

    public static CameraEntry[] copyFilesToItems(String[] files, boolean toCache) {
        if (files == null || files.length <= 0) return null;

        CameraEntry[] result = new CameraEntry[files.length];
        for (int i = 0; i < files.length; i++) {
            CameraEntry entry = MediaItemFactory.createEntry(files[i]);
            // With toCache the entry, built from the source path, gets a new temp path as payload
            // and the file is copied there, parent folder created first; any copy failure discards
            // the whole array and returns null.
            if (toCache) {
                entry.payload = TempFileCache.obtainPath();
                try {
                    // A source that already sits at the temp path is not copied onto itself.
                    if (!files[i].equals(entry.payload)) {
                        File dest = new File((String) entry.payload);
                        File dir = dest.getParentFile();
                        if (dir != null && !dir.exists())
                            dir.mkdirs();
                        FileUtils.copyFile(new File(files[i]), dest);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                entry.payload = files[i];
            }
            result[i] = entry;
        }

        return result;
    }

    public static Bitmap decodeShowBitmap(Context context, String imgPath) {
        int[] size = FileUtils2.getImageSize(imgPath);
        // The context is cast to Activity, so any other Context throws ClassCastException.
        return Utils.DecodeShowImage((Activity) context, imgPath, size[0], -1, size[1]);
    }


    public static Bitmap decodeBitmapScaled(Context context, Object path, boolean asyncMode, int engine) {
        int rotation = 0, flip = 0;
        // The EXIF rotation and flip are read only for String paths. Other inputs pass 0 for both.
        if (path instanceof String) {
            // GetImgInfo gives the rotation in info[0] and the flip in info[1]; the rotation goes
            // to the decoder and the flip to the scaler.
            int[] info = cn.garmevio.tianutils.CommonUtils.GetImgInfo((String) path);
            rotation = info[0];
            flip = info[1];
        }
        if (asyncMode) {
            // Async mode also passes the screen width and engine to the decoder. Both branches
            // then fit within the screen width (and engine as the height), keeping the aspect.
            Bitmap src = Utils.DecodeImage(context, path, rotation, -1, DisplayUtils.getScreenWidth(), engine);
            return BitmapScaler.scaleBitmap(src, DisplayUtils.getScreenWidth(), engine, -1, 0, flip, Bitmap.Config.ARGB_8888);
        }
        Bitmap src = Utils.DecodeImage(context, path, rotation, -1, -1, -1);
        return BitmapScaler.scaleBitmap(src, DisplayUtils.getScreenWidth(), engine, -1, 0, flip, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap toCircleBitmap(Bitmap source, int width) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Bitmap circleBitmap;
        Canvas canvas;

        // The circle drawn first is the mask: with SRC_IN, the source drawn next survives only
        // where the circle's pixels are.
        circleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(circleBitmap);
        canvas.drawCircle(width / 2.0f, width / 2.0f, width / 2.0f, paint);
        //SRC_ATOP:取两层绘制交集。显示下层，上层绘制非交集部分
        //SRC_IN:取两层绘制交集。只显示上层
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        // 按较短边缩放至目标宽度
        int squareWidth;
        // The scale is width over the shorter side with no translation, so the image is anchored
        // top-left: a 400x300 source at width 100 scales by 1/3 to about 133x100, and the circle
        // shows its left 100x100 square.
        if (source.getWidth() > source.getHeight()) {
            squareWidth = source.getHeight();
            Matrix matrix = new Matrix();
            float ratio = (width * 1.0f) / squareWidth;
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(source, matrix, paint);
        } else {
            squareWidth = source.getWidth();
            Matrix matrix = new Matrix();
            float ratio = (width * 1.0f) / squareWidth;
            matrix.postScale(ratio, ratio);
            canvas.drawBitmap(source, matrix, paint);
        }

        return circleBitmap;
    }

    /**
     * 绘制圆形头像
     */
    public static Bitmap toRoundBitmapWithBorder(Bitmap bitmap, int borderWidth, int borderColor) {
        if (bitmap == null)
            return null;
        int maxWidth = bitmap.getWidth() + 2 * borderWidth;
        int maxHeight = bitmap.getHeight() + 2 * borderWidth;
        // The canvas is the shorter side plus both borders: a 200x100 bitmap with border 5 gives a
        // 110x110 canvas, a circle of radius 50 at (55,55), and the bitmap shifted by (5,5), so
        // its left part shows.
        int canvasWidth = maxWidth > maxHeight ? maxHeight : maxWidth;
        Bitmap roundBitmap = Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The mask circle is centered on the canvas, with a radius of half the bitmap's shorter side.
        canvas.drawCircle(roundBitmap.getWidth() / 2f, roundBitmap.getWidth() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        // reset clears the fill style and flags before the bitmap pass, so only antialias,
        // filtering and SRC_IN apply to it.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix();
        matrix.postTranslate(
                (maxWidth - bitmap.getWidth()) / 2f, (maxHeight - bitmap.getHeight()) / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
        // The stroke lies on the same radius as the mask and is centered on that edge, so half its
        // width covers the picture's rim and half falls in the border margin.
        if (borderWidth > 0) {
            paint.reset();
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(roundBitmap.getWidth() / 2f, roundBitmap.getWidth() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        }
        return roundBitmap;
    }

    /**
     * The factor a is meant in 0..1 and is truncated: a = 0.5 gives 127, so 0xFF112233 becomes
     * 0x7F112233; the color's own alpha is dropped.
     */
    public static int withAlpha(int color, float a) {
        int r = (int) (255 * a);
        return (r << 24) | (color & 0x00FFFFFF);
    }

    /** Hears the pictures of getImageBitmap, in the order of the urls (null for one that failed). */
    public interface BitmapCallback {
        void callback(java.util.ArrayList<Bitmap> bitmaps);
    }

    /**
     * Loads the pictures of the urls off the main thread (width/height Integer.MIN_VALUE: their
     * own size) and hands them to the callback on the handler's thread.
     */
    public static void getImageBitmap(final Context context, final java.util.List<String> urls, final int width,
                                      final int height, final android.os.Handler handler, final BitmapCallback callback) {
        if (context == null || urls == null) {
            return;
        }
        // Only the application context is captured, so the worker thread does not keep the
        // caller's context alive.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final java.util.ArrayList<Bitmap> out = new java.util.ArrayList<>();
                // URLs load one by one, each blocking on Glide's future; a failed load adds null,
                // so the list keeps one entry per URL in order.
                for (String url : urls) {
                    Bitmap bmp = null;
                    try {
                        bmp = com.bumptech.glide.Glide.with(app).asBitmap().load(url).submit(width, height).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    out.add(bmp);
                }
                // Without a callback the loads still run, and their bitmaps are dropped.
                if (callback == null) {
                    return;
                }
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(out);
                    }
                };
                if (handler != null) {
                    handler.post(r);
                } else {
                    // With no handler, the callback runs on the main thread.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
                }
            }
        }, "image-bitmaps").start();
    }
}
