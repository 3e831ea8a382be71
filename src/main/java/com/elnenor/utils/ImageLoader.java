/*
 * Wraps Glide for loading into image views and for decoding bitmaps. loadImageWithOptions builds
 * the request from a String path or a resource id and applies size, scale, placeholder and
 * cross-fade options; loadImage and loadImageByPath are presets of it. loadRoundBitmap passes the
 * decoded bitmap through BitmapUtils.toRoundBitmapWithBorder. decodeBitmap blocks until it has a
 * result, and decodeBitmapAsync runs it on a new thread and posts the result to a handler.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.camera21.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoader {
    public static void loadRoundBitmap(Context context, final ImageView target, String path, int errorRes) {
        // A null view or a blank path returns without starting a load, so the view keeps what it
        // shows.
        if (target == null || TextUtils.isEmpty(path))
            return;
        Glide.with(context)
                .asBitmap()
                .load(path)
                .apply(RequestOptions.placeholderOf(errorRes))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        if (placeholder != null) {
                            target.setImageDrawable(placeholder);
                        }
                    }

                    // Nothing is cleared here, so the round bitmap stays in the view after Glide
                    // releases the request.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A border of 0 skips the stroke and leaves just the circular crop.
                        Bitmap bitmap = BitmapUtils.toRoundBitmapWithBorder(resource, 0, 0);
                        if (bitmap != null) {
                            target.setImageBitmap(bitmap);
                        }
                    }
                });
    }

    public static void loadImage(Context context, int resourceId, ImageView imageView, int width, int height)
    {
        loadImageWithOptions(context, resourceId, imageView, width, height, 0, null, true);
    }

    public static void loadImageWithOptions(Context context, Object objValue, ImageView imageView, int width, int height, int holderRes, ImageView.ScaleType scaleType, boolean isAnim)
    {
        if(objValue == null)
        {
            return;
        }
        RequestBuilder<Drawable> requestBuilder = null;
        // Only String paths and Integer resource ids are accepted; any other type returns
        // silently.
        if(objValue instanceof String)
        {
            requestBuilder = Glide.with(context).load((String)(objValue));
        }
        else if(objValue instanceof Integer)
        {
            requestBuilder = Glide.with(context).load((Integer)(objValue));
        }

        if(requestBuilder == null)
        {
            return;
        }

        RequestOptions options = new RequestOptions();
        // The override needs both sizes positive; otherwise Glide sizes the image to the view.
        if(width > 0 && height > 0)
        {
            options =  options.override(width, height);
        }
        // Only FIT_CENTER and CENTER_CROP are mapped; other scale types, and null, add no
        // transform.
        if(scaleType == ImageView.ScaleType.FIT_CENTER)
        {
            options = options.fitCenter();
        }
        else if(scaleType == ImageView.ScaleType.CENTER_CROP)
        {
            options = options.centerCrop();
        }

        // A holderRes of 0 selects the default ic_man_empty placeholder.
        if(holderRes != 0)
        {
            options = options.placeholder(holderRes);
        }
        else
        {
            options = options.placeholder(R.drawable.ic_man_empty);
        }

        if(isAnim)
        {
            requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }

        requestBuilder.apply(options).into(imageView);
    }

    public static void loadImageByPath(Context context, String path, ImageView imgView, int width, int height)
    {
        loadImageWithOptions(context, path, imgView, width, height, 0, null, true);
    }

    public static Bitmap decodeBitmap(Context context, Object arg, int width, int height)
    {
        Bitmap bitmap = null;
        try
        {
            // Blocks the calling thread until Glide finishes; any error is printed and null is
            // returned.
            bitmap = Glide.with(context).asBitmap().load(arg).submit(width, height).get();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    public interface BitmapCallback
    {
        void onBitmapLoaded(Bitmap bmp);
    }

    public static void decodeBitmapAsync(final Context context, final Object arg, final int width, final int height, final Handler handler, final BitmapCallback bitmapCallback)
    {
        // Does nothing unless both a handler and a callback are given; the callback then runs on
        // the handler's thread and may receive null when decoding failed.
        if(handler != null && bitmapCallback != null)
        {
            Thread thread = new Thread(
                () ->
                {
                    final Bitmap bitmap = decodeBitmap(context, arg, width, height);
                    if(handler != null)
                    {
                        handler.post(
                            () ->
                            {
                                if(bitmapCallback != null)
                                {
                                    bitmapCallback.onBitmapLoaded(bitmap);
                                }
                            });
                    }
                });
            thread.start();
        }
    }
}
