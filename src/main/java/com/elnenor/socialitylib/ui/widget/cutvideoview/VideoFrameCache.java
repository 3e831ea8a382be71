/*
 * Loads video thumbnail frames into ImageViews through one process-wide instance, keyed by the
 * frame-time string that is also the view's tag. loadFrame tags the view and checks an in-memory
 * LRU cache sized to an eighth of the maximum heap. On a miss it blanks the view and queues a
 * decode on a five-thread pool; the decode scales the frame to half of frameHeight, rotates it,
 * caches it and posts it to the main thread. There the bitmap is shown only if the view's tag
 * still matches. Decode tasks read videoPath, frameHeight and rotation when they run, so
 * setVideoParams must come first; release drops queued posts, stops the pool, clears the singleton
 * and empties the cache.
 */
package com.elnenor.socialitylib.ui.widget.cutvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.collection.LruCache;

import app.res.IdRes2;
import app.dialog.ViewUtils;

import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoFrameCache {
    private LruCache<String, Bitmap> bitmapCache;
    private ExecutorService executor;
    /**
     * At most five decodes run at once; further tasks wait in the pool's queue.
     */
    private final int maxThreads = 5;
    /**
     * Every UI update is posted through this one main-looper handler, so release can drop all
     * pending ones in a single call.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the first bitmap stored for a key: a later one for the same key, or a null bitmap, is
     * discarded. It shares the instance lock with getCachedBitmap, so the check and the put are
     * atomic against the pool threads.
     */
    private synchronized void cacheBitmap(String s, Bitmap bitmap) {
        if (getCachedBitmap(s) != null) {
            return;
        } else {
            if (bitmap != null) {
                bitmapCache.put(s, bitmap);
            }
        }
    }

    private synchronized Bitmap getCachedBitmap(String s) {
        return bitmapCache.get(s);
    }

    private static volatile VideoFrameCache instance;

    /**
     * Every call overwrites the static appContext, even when the instance already exists.
     * Double-checked locking on the volatile field creates at most one instance until release sets
     * it back to null.
     */
    public static VideoFrameCache getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (VideoFrameCache.class) {
                if (instance == null) {
                    instance = new VideoFrameCache();
                }
            }
        }
        return instance;
    }

    static Context appContext;

    private VideoFrameCache() {
        initCache();
    }

    private void initCache() {
        int max = (int) Runtime.getRuntime().maxMemory();
        // Budget example: a 256 MiB heap limit gives a cache of 32 MiB, counted in the bytes
        // reported by sizeOf.
        int cacheSize = max / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size in bytes, so eviction follows memory use, not entry count; a 90×160
                // ARGB_8888 frame counts 360 row bytes × 160 rows = 57,600.
                return value.getRowBytes() * value.getHeight();
            }
        };
        executor = Executors.newFixedThreadPool(maxThreads);
    }

    /**
     * Called both from the main thread on a cache hit and from pool threads after a decode.
     * Posting keeps every ImageView change on the UI thread.
     */
    private void showBitmap(String frameTime, ImageView image, Bitmap bitmap) {
        PendingFrame pendingFrame = new PendingFrame();
        pendingFrame.bitmap = bitmap;
        pendingFrame.imageView = image;
        pendingFrame.path = frameTime;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PendingFrame tf = pendingFrame;
                // 视图可能已被复用，标签一致时才显示
                if (tf.imageView.getTag(IdRes2.frameTag).toString().equals(tf.path)) {
                    tf.imageView.setImageBitmap(tf.bitmap);
                }

            }
        });
    }

    public void release() {
        if (mainHandler != null) {
            // Pending posts are removed first so no late frame lands on a view after release;
            // shutdownNow then interrupts running decodes. The next getInstance call builds a
            // fresh cache and pool.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (executor != null) {
            executor.shutdown();
            executor.shutdownNow();
            executor = null;
        }
        instance = null;
        bitmapCache.evictAll();
        appContext = null;
    }

    public void loadFrame(final String path, final ImageView ivView) {
        // The tag is set before any lookup, so an older decode still in flight for this reused
        // view fails the tag check in showBitmap.
        ivView.setTag(IdRes2.frameTag, path);
        Bitmap bitmap = getCachedBitmap(path);
        if (bitmap != null) {//缓存命中，立即显示
            showBitmap(path, ivView, bitmap);
        } else {
            // Clears the picture a reused view still shows while its own frame is being decoded.
            ivView.setImageBitmap(null);
            //没有缓存 解码
            if (executor == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // While VideoClipActivity.isActive is true the decode is skipped and the view
                    // stays blank.
                    if (VideoClipActivity.isActive) return;
                    // The key is parsed as the integer frame time for the decoder, and half of
                    // frameHeight is the requested height.
                    Bitmap bit = AVUtils.avDecodeOneFrame(videoPath, Integer.valueOf(path), frameHeight / 2);
                    if (bit != null) {
                        // Keeps the source aspect ratio at half height: a 640×360 frame with
                        // frameHeight 200 gives scale 1.78 and a 177×100 bitmap.
                        float scale = 1f * bit.getWidth() / bit.getHeight();
                        Bitmap bitmap = ViewUtils.createScaledBitmap(bit, (int) (scale * frameHeight / 2f), frameHeight / 2, bit.getConfig());
                        bitmap = ViewUtils.rotateBitmap(bitmap, rotation);
                        cacheBitmap(path, bitmap);
                        // Reads back from the cache instead of using the local bitmap, so if
                        // another task cached this key first, that stored bitmap is the one shown.
                        showBitmap(path, ivView, getCachedBitmap(path));
                    }

                }
            });

        }
    }
    /**
     * Video parameters that each decode task reads when it runs, not when it is queued.
     */
    int rotation;
    int frameWidth;
    int frameHeight;
    String videoPath;

    public void setVideoParams(int frameWidth, int frameHeight, String videoPath, int rotation) {
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        this.videoPath = videoPath;
        this.rotation = rotation;
    }

    // 待显示的帧及其目标视图
    private class PendingFrame {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }
}
