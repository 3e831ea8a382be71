/*
 * Glide transformation that draws the source bitmap into a bitmap of the requested output size
 * with rounded corners of radius mCornerWidth. The radius is part of the disk cache key, equals
 * and hashCode. Instances with different radii are therefore cached apart, and those with equal
 * radii count as the same transformation.
 */
package com.elnenor.account.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 自定义的圆角图片
 */
public class RoundCornerCrop extends BitmapTransformation {

    /**
     * Used as both the x and y corner radius; it defaults to 0, which gives square corners. Set it
     * before use, since changing it later changes the cache key and equality.
     */
    public int mCornerWidth;

    public void setmCornerWidth(int mCornerWidth) {
        this.mCornerWidth = mCornerWidth;
    }

    public RoundCornerCrop(BitmapPool pool) {
        super();
    }

    public RoundCornerCrop(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap toReuse = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Bitmap result = toReuse != null ? toReuse : Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is not scaled, so the source is drawn at its own size from the top-left
        // corner; where the output is larger, CLAMP repeats the source's edge pixels.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        RectF rectf = new RectF(new Rect(0, 0, outWidth, outHeight));
        canvas.drawRoundRect(rectf, mCornerWidth, mCornerWidth, paint);

        if (toReuse != null && toReuse != result) {
            pool.put(toReuse);
        }

        return result;
    }

    @Override public void updateDiskCacheKey(java.security.MessageDigest messageDigest) {
        messageDigest.update(("com.elnenor.account.customview.RoundCornerCrop" + mCornerWidth).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override public boolean equals(Object o) {
        return o instanceof RoundCornerCrop && ((RoundCornerCrop) o).mCornerWidth == mCornerWidth;
    }

    @Override public int hashCode() {
        // For radius 8 this is the hash of the class name times 31, plus 8.
        return "com.elnenor.account.customview.RoundCornerCrop".hashCode() * 31 + mCornerWidth;
    }
}
