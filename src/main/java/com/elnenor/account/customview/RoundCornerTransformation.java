/*
 * A Glide transformation that redraws the source bitmap through a shader into a rounded rectangle,
 * inset by a margin. An optional dark layer can be drawn over it. The disk cache key includes the
 * radius, the margin and the shelter flag, so each variant is cached apart.
 */
package com.elnenor.account.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners of the bitmap (radius in px, inset by margin px) and, when the shelter is
 * on, lays a translucent black layer over it so that white text on top stays readable.
 */
public class RoundCornerTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;
    /**
     * Set before the transformation is used, since it feeds both the drawing and the cache key.
     */
    private boolean needShelter;

    public RoundCornerTransformation(Context context, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    public void setIsNeedShelter(boolean needShelter) {
        this.needShelter = needShelter;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        // Sized to the source bitmap, not to outWidth and outHeight, so the output keeps the
        // input's size.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The margin insets every side: at 200 x 100 with margin 10, the rect is (10, 10) to (190,
        // 90).
        RectF rect = new RectF(margin, margin, w - margin, h - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (needShelter) {
            Paint shelter = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Black at alpha 0x4C (76 of 255, about 30%), drawn with the same rounded rect so it
            // covers only the image.
            shelter.setColor(0x4C000000);
            canvas.drawRoundRect(rect, radius, radius, shelter);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Every value that changes the output is in the key, so cached results of one setting are
        // not reused for another.
        messageDigest.update(("com.elnenor.account.customview.RoundCornerTransformation" + radius + "_" + margin + "_" + needShelter).getBytes());
    }
}
