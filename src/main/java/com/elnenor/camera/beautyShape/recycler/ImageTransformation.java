/*
 * Glide bitmap transformation that crops each image to a circle the size of the requested output.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * The transformation of the style icons: the picture cut to a circle.
 */
public class ImageTransformation extends BitmapTransformation {

    /**
     * Fixed id fed to the disk cache key and hashCode, so all instances share cached results.
     */
    private static final String ID = "com.elnenor.camera.beautyShape.recycler.ImageTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, matching the shared ID-based hashCode and cache key.
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
