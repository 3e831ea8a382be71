package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/** Loading of pictures: decoded for editing, a batch from the network, an avatar into a view. */
public class BitmapLoader {

    /** Hears a batch load; the handler's thread gets every call. */
    public abstract static class BitmapLoadCallback {
        public void onStart() {
        }

        public void onProgress(float percent) {
        }

        public void onSuccess(ArrayList<Bitmap> bitmaps) {
        }

        /** The picture at that position could not be loaded. */
        public void onError(int wrongPos) {
        }

        public void onFailure(int code) {
        }
    }

    /** A local picture upright and within the screen, or null. */
    public static Bitmap decode(Context context, String path) {
        return SkinColorUtils.getShowBitmap(context, path, false, -1);
    }

    /**
     * Loads the pictures in order off the main thread (width/height Integer.MIN_VALUE: their own
     * size); progress after each, then onSuccess with all, or onError/onFailure at the first
     * that fails.
     */
    public static void loadBitmaps(final Context context, final List<String> urls, final int width, final int height,
                                   Handler handler, final BitmapLoadCallback callback) {
        if (context == null || urls == null) {
            return;
        }
        final Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
        final Context app = context.getApplicationContext();
        if (callback != null) {
            h.post(callback::onStart);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> out = new ArrayList<>();
                for (int i = 0; i < urls.size(); i++) {
                    Bitmap bmp = null;
                    try {
                        bmp = Glide.with(app).asBitmap().load(urls.get(i)).submit(width, height).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bmp == null) {
                        final int pos = i;
                        if (callback != null) {
                            h.post(() -> {
                                callback.onError(pos);
                                callback.onFailure(pos);
                            });
                        }
                        return;
                    }
                    out.add(bmp);
                    final float percent = (i + 1) / (float) urls.size();
                    if (callback != null) {
                        h.post(() -> callback.onProgress(percent));
                    }
                }
                if (callback != null) {
                    h.post(() -> callback.onSuccess(out));
                }
            }
        }, "bitmap-loader").start();
    }

    public static void load(Context context, List<String> urls, int width, int height, Handler handler,
                            BitmapLoadCallback callback) {
        loadBitmaps(context, urls, width, height, handler, callback);
    }

    /** Shows the picture of the url in the view, round, with the placeholder until it comes. */
    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()
                .placeholder(placeholder).error(placeholder)).into(view);
    }
}
