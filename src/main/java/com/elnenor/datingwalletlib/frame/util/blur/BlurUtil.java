/*
 * captureView draws a laid-out view into a new ARGB bitmap; blur shrinks that bitmap, blurs it and
 * tints it. The result keeps the reduced size.
 */
package com.elnenor.datingwalletlib.frame.util.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import image.effect.blur.BitmapBlur;

/** Dialog backgrounds: a picture of a view, shrunk, blurred and tinted (BitmapBlur does the blur). */
public class BlurUtil {

    public static Bitmap captureView(View view) {
        // Null before layout, while width or height is still 0.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap blur(Bitmap bitmap, Context context, BlurOptions options) {
        if (bitmap == null) return null;
        // Clamped to 1 so a zero scale cannot divide by zero; e.g. 1080x1920 at scale 4 blurs a
        // 270x480 copy.
        int scale = Math.max(1, options.scale);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale), Math.max(1, bitmap.getHeight() / scale), true);
        Bitmap out = BitmapBlur.blur(small, options.radius);
        if (options.overlayColor != 0) new Canvas(out).drawColor(options.overlayColor);
        return out;
    }
}
