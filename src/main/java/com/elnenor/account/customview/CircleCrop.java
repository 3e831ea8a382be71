/*
 * Glide transformation that cuts the largest centered square from a bitmap and paints it as a
 * circle whose diameter is the shorter side, ignoring the requested output size. The cache key is
 * a fixed string, so every instance gives the same key.
 */
package com.elnenor.account.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCrop extends BitmapTransformation
{
	
	
	
	/**
	 * Neither constructor uses its argument; both behave the same.
	 */
	public CircleCrop(BitmapPool pool)
	{
		super();
	}
	
	public CircleCrop(Context context)
	{
		super();
	}


    @Override protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap toReuse = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Bitmap result = toReuse != null ? toReuse : Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        // Offsets of the centered square: for a 300x200 source, size is 200, x is 50 and y is 0,
        // so the shader is shifted 50 pixels left.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle centered at (r, r) with radius r touches all four edges of the size-by-size
        // result.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (toReuse != null && toReuse != result) {
            pool.put(toReuse);
        }
        return result;
    }

    @Override public void updateDiskCacheKey(java.security.MessageDigest messageDigest) {
        messageDigest.update("CircleCrop".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
