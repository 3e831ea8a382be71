package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Image effects of the image core, in plain Java.
 */
public class ImageProcessJni {

    /**
     * Frosted glass: blurs the bitmap (down to 1/8 and back up, filtered) and lays the ARGB colour
     * over it. Works in place on a mutable bitmap (else on a mutable copy) and returns it.
     */
    public static Bitmap fakeGlass(Bitmap bitmap, int color) {
        if (bitmap == null || bitmap.isRecycled()) return bitmap;
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = target.getWidth(), h = target.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(target, Math.max(1, w / 8), Math.max(1, h / 8), true);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(small, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        small.recycle();
        canvas.drawColor(color);
        return target;
    }
}
