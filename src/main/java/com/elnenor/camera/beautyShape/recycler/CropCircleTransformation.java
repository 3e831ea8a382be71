/*
 * Crops a bitmap to the largest centred square and paints it as an anti-aliased circle, as a Glide
 * transformation. The output bitmap is taken from the bitmap pool when one fits, and handed back
 * wrapped so Glide can return it to that pool. The disk cache key is the fixed id, plus the scale
 * when it is not 1.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.FloatRange;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Scale starts at 1, meaning no extra scaling, and it also decides whether the cache key changes.
 */
public class CropCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private float scale = 1.f;


    public CropCircleTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    /**
     * Uses the bitmap pool of the app-wide Glide instance for the given context.
     */
    public CropCircleTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    /**
     * The annotation allows 0 to 1, but nothing here checks the value.
     */
    public void setScale(@FloatRange(from = 0.f, to = 1.f) float scale) {
        this.scale = scale;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (resource == null) {
            return null;
        }
        Bitmap source = resource.get();
        // The side of the square is the shorter edge. For a 200x100 source it is 100, so x = 50
        // and y = 0, which selects the middle 100x100 region.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // The pool may return null, so a new ARGB_8888 bitmap is created instead. ARGB_8888 keeps
        // the alpha channel, so the area outside the circle stays transparent.
        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scaling is only applied inside this branch, so a source that is already square is drawn
        // without scale.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by (-x, -y) moves the centre square to the canvas origin. In the
            // 200x100 example it shifts the source 50 pixels left.
            matrix.setTranslate(-x, -y);
            if (scale != 1.f) {
                matrix.postScale(scale, scale);
            }
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        float r = size / 2f;
        // Centre and radius are both half the side, so the circle touches all four edges of the
        // square.
        canvas.drawCircle(r, r, r, paint);

        return BitmapResource.obtain(result, bitmapPool);
    }

    public String getId() {
        return "CropCircleTransformation";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // CHARSET comes from the Glide key interface this class implements. Any change that
        // affects the output must also change these bytes, or stale cached images are reused.
        messageDigest.update(getId().getBytes(CHARSET));
        if (scale != 1.f) {
            messageDigest.update(String.valueOf(scale).getBytes(CHARSET));
        }
    }

}
