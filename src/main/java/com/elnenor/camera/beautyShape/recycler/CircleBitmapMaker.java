/*
 * Cuts the largest centred square out of a bitmap and paints it as a circle onto a square
 * ARGB_8888 bitmap. The target bitmap comes from the Glide pool when one is given and can supply
 * one; otherwise a new one is allocated. It returns null when the source is null or recycled.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class CircleBitmapMaker {

    /**
     * @param outHalfWidth 输出圆的直径；为-1或不小于原图宽高中较小的数值时，直径取该较小数值
     */
    public static Bitmap createCircle(Bitmap source, BitmapPool pool, int outHalfWidth) {
        Bitmap bitmap = null;
        if (source != null && !source.isRecycled()) {
            // The shorter side sets the square, and x, y centre it: a 300x200 source gives size
            // 200, x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            if (pool != null) {
                bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
            }

            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            if (x != 0 || y != 0) {
                Matrix matrix = new Matrix();
                // Shifts the shader so the centred square of the source lands at the canvas
                // origin; CLAMP never shows, since the square lies inside the source.
                matrix.setTranslate(-x, -y);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            float r = size / 2f;
            // Despite its name, outHalfWidth acts as a diameter: size 200 with outHalfWidth 100
            // gives r = 100 * 0.5 = 50, leaving a transparent border around a 100-wide circle.
            if (outHalfWidth != -1 && outHalfWidth < size) {
                r *= ((outHalfWidth * 1.0f) / size);
            }
            canvas.drawCircle(size / 2f, size / 2f, r, paint);
        }

        return bitmap;
    }
}
