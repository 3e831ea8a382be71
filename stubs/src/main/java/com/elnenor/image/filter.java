// Stand-in for the project's native image-filter library (libfilter, not present here): every adjustment returns the input bitmap unchanged and point helpers do nothing.
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;

public class filter {
    public static Bitmap AdjustDarkenCorner(Bitmap bmp, float value) { return bmp; }
    public static Bitmap AdjustFade(Bitmap bmp, float value) { return bmp; }
    public static Bitmap AdjustGranule(Bitmap bmp, int value) { return bmp; }
    public static Bitmap AdjustShadowHighLight(Bitmap bmp, float shadow, int highLight) { return bmp; }
    public static Bitmap AdjustShadowHighLight(Bitmap bmp, int shadow, float highLight) { return bmp; }
    public static Bitmap HighLightTint(Bitmap bmp, int color, int alpha) { return bmp; }
    public static Bitmap ShadowTint(Bitmap bmp, int color, int alpha) { return bmp; }
    public static Bitmap changeBrightness(Bitmap bmp, float value) { return bmp; }
    public static Bitmap changeContrast_p(Bitmap bmp, int value) { return bmp; }
    public static Bitmap changeSaturation(Bitmap bmp, int value) { return bmp; }
    public static Bitmap circleBlur_v2(Bitmap bmp, Context context, PocoFaceInfo[] faces) { return bmp; }
    public static Bitmap darkCorner_v2(Bitmap bmp, Context context) { return bmp; }
    public static Bitmap fakeGlass(Bitmap bmp, int color) { return bmp; }
    public static Bitmap oneKeyRetinexAdjust(Bitmap bmp, int value) { return bmp; }
    public static Bitmap sharpen(Bitmap bmp, int value) { return bmp; }
    public static Bitmap whiteBalance_p(Bitmap bmp, float value) { return bmp; }
    public static Bitmap liquefyContinuous(Bitmap bmp, int[] r, float[] p, float[] dp, int[] types, int num) { return bmp; }
    public static Bitmap manualThinBodyContinuous(Bitmap bmp, float[] r, float[] p, float[] dp, int num) { return bmp; }
    public static Bitmap remove_blemish_continuous(Bitmap bmp, float[] p, float[] r, int num) { return bmp; }

    /** No composition line can be generated without the native library. */
    public static Bitmap GenerateCompositionline(PocoFaceInfo[] faces, int width, int height) { return null; }

    public static void convertRelp2Absp(int width, int height, int[] out, float[] relative, int count) {
        for (int i = 0; i + 1 < count && i + 1 < relative.length && i + 1 < out.length; i += 2) {
            out[i] = Math.round(relative[i] * width);
            out[i + 1] = Math.round(relative[i + 1] * height);
        }
    }

    public static void reFixedPosition_android(float[] points) {
    }
    /** Decodes a drawable resource as an ARGB_8888 bitmap (plain Android decoding, no native code). */
    public static Bitmap decodeBmpARGB(Context context, int resId) {
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }
}
