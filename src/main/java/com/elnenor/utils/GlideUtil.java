/*
 * Static helpers wrap Glide so that each one starts one image load from a URL string with a fixed
 * set of options, such as size override, crop, cache policy, placeholder and error drawables,
 * transition, thumbnail or GIF decoding. Each method builds its request with Glide.with(context)
 * and ends it in into(), which targets either an ImageView or a SimpleTarget callback. Two helpers
 * also set the memory category on the shared Glide instance, which affects every later load in the
 * process. The progress loader pairs Glide with ProgressInterceptor through a listener map keyed
 * by URL.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.elnenor.socialitylib.ui.widget.CircleImageView;
import com.elnenor.specialActivity.glide.ProgressInterceptor;
import com.elnenor.specialActivity.glide.ProgressListener;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class GlideUtil {
    public static void loadImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageViewSize(Context context, String url, int width, int height, ImageView imageView, int placeholderId, int errorId) {
        // The memory category is set on the process-wide Glide instance, so LOW stays in force for
        // all later loads until another call, such as the one in loadImageViewLoding, sets it back
        // to NORMAL.
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
        Glide.with(context).load(url).override(width, height).placeholder(placeholderId).error(errorId).into(imageView);
    }

    public static void loadImageViewLoding(Context context, String url, ImageView imageView, int placeholderId, int errorId) {
        Glide.get(context).setMemoryCategory(MemoryCategory.NORMAL);
        // RESOURCE stores the decoded, center-cropped result on disk, so a later load with the
        // same crop and size is read from disk without decoding the source again.
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(placeholderId).error(errorId).into(imageView);
    }

    public static void loadImageViewLodingWithBitmap(Context context, String url, final CircleImageView circleImgView, int placeholderId, int errorId) {
        // Integer.MIN_VALUE for both dimensions requests the image at its original size
        Glide.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(placeholderId).error(errorId).into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                circleImgView.setImageBitmap(bitmap);
            }
        });
    }

    public static void loadImageViewLodingWithoutcenterCrop(Context context, String url, ImageView imageView, int placeholderId, int errorId) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(placeholderId).error(errorId).into(imageView);
    }

    public static void loadImageViewLodingSize(Context context, String url, int width, int height, ImageView imageView, int placeholderId, int errorId) {
        // This matches loadImageViewSize except that the shared memory category is left as it is.
        Glide.with(context).load(url).override(width, height).placeholder(placeholderId).error(errorId).into(imageView);
    }

    public static void loadImageViewCache(Context context, String url, ImageView imageView) {
        // The image is fetched without using the in-memory cache, while disk caching keeps Glide's
        // default.
        Glide.with(context).load(url).skipMemoryCache(true).into(imageView);
    }

    public static void loadImageViewPriority(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).priority(Priority.NORMAL).into(imageView);
    }

    public static void loadImageViewDiskCache(Context context, String url, ImageView imageView) {
        // ALL keeps both the original downloaded data and the decoded resource on disk.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadImageViewAnim(Context context, String url, int animationId, ImageView imageView) {
        Glide.with(context).load(url).transition(GenericTransitionOptions.with(animationId)).into(imageView);
    }

    public static void loadImageViewThumbnail(Context context, String url, ImageView imageView) {
        // A copy at 0.1 of the target size is loaded first and shown until the full image arrives.
        Glide.with(context).load(url).thumbnail(0.1f).into(imageView);
    }

    public static void loadImageViewCrop(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    public static void loadImageViewDynamicGif(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    public static void loadImageViewStaticGif(Context context, String url, ImageView imageView) {
        // asBitmap decodes only the first frame of a GIF, so the view shows a still image.
        Glide.with(context).asBitmap().load(url).into(imageView);
    }

    public static void loadImageViewListener(Context context, String url, ImageView imageView, RequestListener<Drawable> requestListener) {
        Glide.with(context).load(url).listener(requestListener).into(imageView);
    }

    public static void loadImageViewContent(Context context, String url, SimpleTarget<Drawable> simpleTarget) {
        // The cropped drawable goes to the caller's SimpleTarget, which decides how it is shown.
        Glide.with(context).load(url).centerCrop().into(simpleTarget);
    }

    public static void GuideClearDiskCache(Context context) {
        // Glide requires this to run on a background thread and throws if it is called on the main
        // thread.
        Glide.get(context).clearDiskCache();
    }

    public static void GuideClearMemory(Context context) {
        // Unlike clearDiskCache, this must be called on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * The listener is registered under the URL before the request starts, so progress reported
     * while downloading reaches it; on success or failure the entry is removed by the same URL key.
     */
    public static void loadImgWithProgress(Context context, final String url, final ProgressListener progressListener) {
        ProgressInterceptor.addListener(url, progressListener);
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The bitmap is not used here. With the RESOURCE strategy, the decoded result
                // remains in the disk cache.
                ProgressInterceptor.removeListener(url);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
                ProgressInterceptor.removeListener(url);
                // The listener entry is removed before the failure callback, so no progress update
                // can arrive after onLoadFail.
                progressListener.onLoadFail();
            }
        };
        Glide.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(simpleTarget);
    }
}
