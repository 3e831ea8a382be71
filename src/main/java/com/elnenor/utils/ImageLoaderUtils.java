/*
 * Builds Glide requests that load images from URLs or resource ids into an ImageView, into a
 * Bitmap, or into a cached File. The public displayImage overloads fill in defaults and hand off
 * to one of three builders, which chain an optional size override, a placeholder, fit-center or
 * center-crop, and a transition before into(). The synchronous getters block on submit().get() and
 * return null on failure, so they must run off the main thread. The asynchronous variants run
 * those getters on a new Thread and post results through the caller's Handler. The circle and
 * round-corner methods load into a SimpleTarget and reshape the Bitmap before setting it on the
 * view.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import androidx.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elnenor.camera21.R;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Has only static methods and no fields, so the only state shared between calls is Glide's own
 * caches and request tracking.
 */
public class ImageLoaderUtils {

    /**
     * Shows the default placeholder ic_man_empty with cross-fade, and adds no size override and no
     * explicit transformation.
     */
    public static void displayImage(Context context, String url, ImageView iv) {
        displayImage(context, url, iv, 0, 0, 0, null, true);
    }

    /**
     * The override applies only when both sizes are positive; for example, (200, 0) is ignored and
     * Glide sizes the load from the view.
     */
    public static void displayImage(Context context, String url, ImageView iv, int overrideWidth, int overrideHeight) {
        displayImage(context, url, iv, overrideWidth, overrideHeight, 0, null, true);
    }

    public static void displayImage(Context context, String url, ImageView iv, @DrawableRes int placeholderId) {
        displayImage(context, url, iv, 0, 0, placeholderId, null, true);
    }

    public static void displayImage(Context context, String url, ImageView iv, @DrawableRes int placeholderId, ImageView.ScaleType scaleType) {
        displayImage(context, url, iv, 0, 0, placeholderId, scaleType, true);
    }

    public static void displayImage(Context context, String url, ImageView iv, ImageView.ScaleType scaleType) {
        displayImage(context, url, iv, 0, 0, 0, scaleType, true);
    }

    /**
     * The callback route adds no default placeholder, unlike the overloads that go through the
     * main builder.
     */
    public static void displayImage(Context context, String url, ImageView iv, ImageView.ScaleType scaleType, LoadImageCallback callBack) {

        displayImageWithCallback(context, url, iv, 0, 0, 0, scaleType, true, callBack);
    }

    /**
     * Passes false for cross-fade, so the builder calls dontAnimate and the image appears without
     * a transition.
     */
    public static void displayImage(Context context, String url, ImageView iv, @DrawableRes int placeholderId, ImageView.ScaleType scaleType, LoadImageCallback callBack) {

        displayImageWithCallback(context, url, iv, 0, 0, placeholderId, scaleType, false, callBack);
    }

    /**
     * Placeholder id is always 0 here, so isShowPlacehoder alone decides whether ic_man_empty is
     * shown while loading; isCache decides whether DiskCacheStrategy.ALL is set.
     */
    public static void displayImage(Context context, String url, ImageView iv, ImageView.ScaleType scaleType, boolean isCache, boolean isShowPlacehoder) {
        displayImageWithCacheStrategy(context, url, iv, 0, 0, 0, scaleType, true, isCache, isShowPlacehoder);
    }

    /**
     * Main builder: because a 0 placeholder id falls back to ic_man_empty, this path always shows
     * some placeholder. Scale types other than FIT_CENTER and CENTER_CROP add no explicit
     * transformation.
     */
    public static void displayImage(Context context, String url, ImageView iv, int overrideWidth, int overrideHeight, int placeholderId, ImageView.ScaleType scaleType, boolean isCrossFade) {

        RequestBuilder<Drawable> dtr = Glide.with(context).load(url);
        if (overrideWidth > 0 && overrideHeight > 0) {
            dtr = dtr.override(overrideWidth, overrideHeight);
        }
        if (placeholderId != 0) {
            dtr = dtr.placeholder(placeholderId);
        } else {
            dtr = dtr.placeholder(R.drawable.ic_man_empty);
        }

        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            dtr = dtr.fitCenter();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            dtr = dtr.centerCrop();
        }
        if (isCrossFade) {
            dtr = dtr.transition(DrawableTransitionOptions.withCrossFade());
        }
        // into(iv) starts the load and replaces any request Glide already had running for this
        // view.
        dtr.into(iv);
    }

    /**
     * Loads a drawable resource id rather than a URL, always with center-crop and cross-fade and
     * with no placeholder.
     */
    public static void displayImage(Context context, Integer resourceId, ImageView iv) {
        RequestBuilder<Drawable> dtr = Glide.with(context).load(resourceId);
        dtr = dtr.centerCrop();
        dtr = dtr.transition(DrawableTransitionOptions.withCrossFade());
        dtr.into(iv);
    }


    /**
     * Same chain as the main builder, except that the default placeholder depends on
     * isShowPlacehoder and the disk strategy can be switched.
     */
    private static void displayImageWithCacheStrategy(Context context, String url, ImageView iv, int overrideWidth, int overrideHeight, int placeholderId, ImageView.ScaleType scaleType,
                                                      boolean isCrossFade, boolean isCache, boolean isShowPlacehoder) {

        RequestBuilder<Drawable> dtr = Glide.with(context).load(url);
        if (overrideWidth > 0 && overrideHeight > 0) {
            dtr = dtr.override(overrideWidth, overrideHeight);
        }
        if (placeholderId != 0) {
            dtr = dtr.placeholder(placeholderId);
        } else if (isShowPlacehoder) {
            dtr = dtr.placeholder(R.drawable.ic_man_empty);
        }

        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            dtr = dtr.fitCenter();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            dtr = dtr.centerCrop();
        }
        if (isCrossFade) {
            dtr = dtr.transition(DrawableTransitionOptions.withCrossFade());
        }
        // When isCache is false no strategy is set, so Glide's default disk caching applies.
        if (isCache) {
            dtr = dtr.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        dtr.into(iv);
    }

    /**
     * Unlike the main builder, a 0 placeholder id means no placeholder at all.
     */
    private static void displayImageWithCallback(Context context, String url, ImageView iv, int overrideWidth, int overrideHeight, int placeholderId, ImageView.ScaleType scaleType, boolean isCrossFade, final LoadImageCallback callback) {

        RequestBuilder<Drawable> dtr = Glide.with(context).load(url);
        if (overrideWidth > 0 && overrideHeight > 0) {
            dtr = dtr.override(overrideWidth, overrideHeight);
        }
        if (placeholderId != 0) {
            dtr = dtr.placeholder(placeholderId);
        }

        if (scaleType == ImageView.ScaleType.FIT_CENTER) {
            dtr = dtr.fitCenter();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            dtr = dtr.centerCrop();
        }
        if (isCrossFade) {
            dtr = dtr.transition(DrawableTransitionOptions.withCrossFade());
        } else {
            dtr = dtr.dontAnimate();
        }
        // Both listener methods return false, so Glide still puts the drawable or error state on
        // the ImageView; the callback is only notified, and it may be null.
        dtr.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.failToLoad();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable glideDrawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.imageLoadedSuccesfully();
                }
                return false;
            }
        }).into(iv);
    }

    /**
     * 此方法必须在非主线程中调用！
     */
    public static Bitmap getImageBitmap(Context context, String url, int overrideWidth, int overrideHeight) {
        // Blocks the calling thread until the bitmap is decoded, and returns null if the wait is
        // interrupted or the load fails.
        Bitmap result = null;
        try {
            // submit(w, h) asks for a bitmap sized to w by h, and get() waits for it.
            result = Glide.with(context).asBitmap().load(url).submit(overrideWidth, overrideHeight).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * For each request the listener calls exactly one of these: failToLoad on error, or
     * imageLoadedSuccesfully when the drawable is ready.
     */
    public interface LoadImageCallback {
        public void failToLoad();
        public void imageLoadedSuccesfully();
    }

    public interface ImageLoaderCallback {
        public void callback(Bitmap bitmap);
    }

    /**
     * Returns without loading if handler or callback is null. Otherwise it loads on a new thread
     * and posts the result to the handler's thread; that result may be null when the load failed.
     */
    public static void getImageBitmap(final Context context, final String url, final int overrideWidth, final int overrideHeight
            , final Handler handler, final ImageLoaderCallback callback) {

        if (handler == null || callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = getImageBitmap(context, url, overrideWidth, overrideHeight);

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(result);
                            }
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Contract for group loads: progress after each success, loadFaild with the index and then
     * loadGroupFaild on the first failure, and callback with the full list only when every URL
     * loaded.
     */
    public interface ImageLoaderCallback1 {
        public void callback(ArrayList<Bitmap> arr);
        public void loadGroupProgress(float progress);
        public void loadGroupFaild();
        public void loadFaild(int index);
    }

    /**
     * Loads the URLs one after another on a single background thread, in list order. A null or
     * empty list ends the thread with no callback at all.
     */
    public static void getImageBitmap(final Context context, final ArrayList<String> urls, final int overrideWidth, final int overrideHeight
            , final Handler handler, final ImageLoaderCallback1 callback) {

        if (handler == null || callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(urls == null || urls.size() <= 0){
                    return;
                }
                final ArrayList<Bitmap> tempArr = new ArrayList<>();
                for (int i = 0; i < urls.size(); i++) {
                    final int j = i;
                    Bitmap result = getImageBitmap(context, urls.get(i), overrideWidth, overrideHeight);
                    // The first failure stops the group, so later URLs are never requested and
                    // callback is never called for this group.
                    if(result == null){
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.loadFaild(j);
                                        callback.loadGroupFaild();
                                    }
                                }
                            });
                        }
                        return;
                    }else{
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        // 1.0f forces float division; for example, with 4 URLs the
                                        // second success reports 2/4 = 0.5, whereas integer
                                        // division would report 0 until the last one.
                                        callback.loadGroupProgress(1.0f*(j+1)/urls.size());
                                    }
                                }
                            });
                        }
                    }
                    tempArr.add(result);

                }
                // Reached only after every URL produced a bitmap, so the list matches urls in size
                // and order.
                if(tempArr != null && tempArr.size() == urls.size()){

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.callback(tempArr);
                                }
                            }
                        });
                    }
                }
            }
        }).start();

    }
    /**
     * Defaults to no placeholder, no error drawable, the DATA disk strategy and no callback.
     */
    public static void displayGif(Context context, String url, final ImageView iv) {
        displayGif(context, url, iv, 0, 0, DiskCacheStrategy.DATA, null);
    }

    /**
     * Loads the data as an animated GIF, with center-crop always applied; a null strategy falls
     * back to DATA.
     */
    public static void displayGif(Context context, String url, final ImageView iv, @DrawableRes int placeHolderDrawable, @DrawableRes int errorDrawable, DiskCacheStrategy strategy, final LoadImageCallback callback) {

        if (!TextUtils.isEmpty(url)) {
            RequestBuilder<GifDrawable> dtr = Glide.with(context).asGif().load(url);
            if (placeHolderDrawable != 0) dtr = dtr.placeholder(placeHolderDrawable);
            if (errorDrawable != 0) dtr = dtr.error(errorDrawable);
            if (strategy != null) dtr = dtr.diskCacheStrategy(strategy);
            else dtr = dtr.diskCacheStrategy(DiskCacheStrategy.DATA);
            dtr = dtr.centerCrop();
            if (null != callback) {
                dtr.listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Clears any view animation before telling the callback, in both the
                        // failure and the success branch.
                        iv.clearAnimation();
                        callback.failToLoad();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        iv.clearAnimation();
                        callback.imageLoadedSuccesfully();
                        return false;
                    }
                }).into(iv);
            } else if (null != iv) {
                dtr.into(iv);
            }
        } else {
            // With an empty URL, the placeholder resource id itself becomes the model that is
            // loaded as a GIF.
            RequestBuilder<GifDrawable> dtr = Glide.with(context).asGif().load(placeHolderDrawable);
            if (placeHolderDrawable != 0) dtr = dtr.placeholder(placeHolderDrawable);
            if (errorDrawable != 0) dtr = dtr.error(errorDrawable);
            if (strategy != null) dtr = dtr.diskCacheStrategy(strategy);
            else dtr = dtr.diskCacheStrategy(DiskCacheStrategy.DATA);
            dtr = dtr.centerCrop();
            if (null != callback) {
                dtr.listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        callback.failToLoad();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.imageLoadedSuccesfully();
                        return false;
                    }
                }).into(iv);
            } else if (null != iv) {
                dtr.into(iv);
            }
        }
    }

    /**
     * Drops Glide's in-memory cache; Glide requires clearMemory to be called on the main thread.
     */
    public static void releaseMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * 此方法必须在非主线程中调用！
     */
    public static String getCacheImagePath(Context context, String url, int overrideWidth, int overrideHeight) {
        // downloadOnly fetches the source data into Glide's disk cache and yields its File,
        // waiting on the calling thread; returns null if the wait is interrupted or the download
        // fails.
        String path = null;
        FutureTarget<File> future = Glide.with(context)
                .downloadOnly()
                .load(url)
                .submit(overrideWidth, overrideHeight);

        try {
            File cacheFile = future.get();
            path = cacheFile.getAbsolutePath(); // 这就是缓存文件的绝对路径
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns early if the view is null or the URL is empty. Loads into a SimpleTarget, so Glide
     * does not set the image itself; the bitmap passes through ImageUtil.makeCircleBmp with 0, 0,
     * and the view is updated only when that result is non-null.
     */
    public static void displayCircleImg(Context context, final ImageView view, String headPortrait,int placeHolderDrawable) {
        if (view == null || TextUtils.isEmpty(headPortrait))
            return;
        RequestBuilder<Bitmap> dtr = Glide.with(context).asBitmap().load(headPortrait);
        dtr = dtr.placeholder(placeHolderDrawable);
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                Bitmap bmp = ImageUtil.makeCircleBmp(bitmap, 0, 0);
                if (bmp != null)
                    view.setImageBitmap(bmp);
            }
        };
        dtr.into(target);
    }
    /**
     * Same flow, but boardWidth and boardColor are passed through to ImageUtil.makeCircleBmp.
     */
    public static void displayCircleImg(Context context, final ImageView view, String headPortrait,int placeHolderDrawable , int errorDrawable, int strategy, final int boardWidth , final int boardColor) {
        if (view == null || TextUtils.isEmpty(headPortrait))
            return;
        RequestBuilder<Bitmap> dtr = Glide.with(context).asBitmap().load(headPortrait);
        dtr = dtr.placeholder(placeHolderDrawable);
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                Bitmap bmp = ImageUtil.makeCircleBmp(bitmap, boardWidth, boardColor);
                if (bmp != null)
                    view.setImageBitmap(bmp);
            }
        };
        dtr.into(target);
    }

    /**
     * Returns early on a null view or empty URL. No placeholder is set, and the rounded copy
     * replaces the view's image once the bitmap is ready.
     */
    public static void displayRoundCornerImg(Context context, final ImageView view, String headPortrait, final int radius) {
        if (view == null || TextUtils.isEmpty(headPortrait))
            return;
        RequestBuilder<Bitmap> dtr = Glide.with(context).asBitmap().load(headPortrait);
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                Bitmap bmp = makeRoundCornerBitmap(bitmap, radius);
                view.setImageBitmap(bmp);
            }
        };
        dtr.into(target);
    }

    /**
     * Returns null for a null input; otherwise it returns a new bitmap of the same size with the
     * corners cut to the given radius. For example, a 100 by 100 source with radius 50 comes out
     * as a circle, and radius 0 gives an unrounded copy.
     */
    private static Bitmap makeRoundCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap roundCornerBitmap = null;
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // ARGB_8888 keeps an alpha channel, so pixels outside the rounded rectangle stay
            // transparent instead of filling with an opaque color.
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            roundCornerBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
            Canvas canvas = new Canvas(roundCornerBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The shader paints the source pixels wherever the rounded rectangle is filled. It has
            // no matrix and the rectangle matches the bitmap size, so pixels map one to one and
            // the CLAMP edges are never stretched.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);

            Rect rect = new Rect(0, 0, roundCornerBitmap.getWidth(), roundCornerBitmap.getHeight());
            RectF rectF = new RectF(rect);

            // Passing the same radius for x and y gives circular rather than elliptical corners.
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }

        return roundCornerBitmap;
    }

}
