/*
 * Glide transformation that first centre-crops the image to the requested size through CenterCrop.
 * It then passes the result to RSBlurUtils.process with a fixed blur radius of 24, a translucent
 * white colour and ViewUtils.dpToPx of 300.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.dialog.ViewUtils;

import com.elnenor.rslibs.RSBlurUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class BlurCenterCrop extends CenterCrop {

    private Context context;

    public BlurCenterCrop(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap centerSource = super.transform(pool, toTransform, outWidth, outHeight);
        // The alpha is 255 × 0.7 = 178.5, which the int cast truncates to 178.
        int color = ColorUtils.setAlphaComponent(Color.WHITE, (int) (255f * 0.7f));
        float blurRadius = 24f;
        return RSBlurUtils.process(context, centerSource, blurRadius, color, ViewUtils.dpToPx(context, 300f));
    }



    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
