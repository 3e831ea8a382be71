package com.elnenor.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Loading of pictures into views. */
public class ImageLoadUtils {

    /** The picture centre-cropped, with a placeholder while loading and an error picture. */
    public static void loadImageViewLoding(Context context, String url, ImageView view, int placeholder, int error) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(placeholder).error(error).into(view);
    }
}
