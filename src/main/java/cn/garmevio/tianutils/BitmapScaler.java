package cn.garmevio.tianutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding and scaling of bitmaps in the argument order of {@link MakeBmpV2}: rotation
 * (degrees), flip, ratio or crop position, then the size. Sizes of 0 or less are no limit.
 */
public class BitmapScaler {

    /** Part of the heap one decoded picture may take. */
    public static float maxMemoryRatio = MakeBmpV2.MEM_SCALE;
    /** Part of the heap the picture caches may take. */
    public static float scale = 0.125f;

    public static Bitmap decodeResource(Context context, Object res, int rotation, float ratio, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.DecodeImage(context, res, rotation, ratio, width, height, config);
    }

    public static Bitmap decodeScaled(Context context, Object res, int rotation, float ratio, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.DecodeImage(context, res, rotation, ratio, width, height, config);
    }

    public static Bitmap decodeFile(Context context, String path, int rotation, float ratio, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.DecodeImage(context, path, rotation, ratio, width, height, config);
    }

    /** A resource decoded at its own pixel size (no density scaling). */
    public static Bitmap decodeBitmap(Resources res, int resId, BitmapFactory.Options options) {
        return MakeBmpV2.DecodeNoDpiResource(res, resId, options);
    }

    /** Turned, flipped, cropped to the ratio at the position and fitted within width x height. */
    public static Bitmap createFitBitmap(Bitmap src, int rotation, int flip, float ratio, int position, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.CreateBitmapV2(src, rotation, flip, ratio, position, width, height, config);
    }

    public static Bitmap transform(Bitmap src, int rotation, int flip, float ratio, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.CreateBitmapV2(src, rotation, flip, ratio, width, height, config);
    }

    public static Bitmap transformBitmap(Bitmap src, int rotation, int flip, int ratio, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.CreateBitmapV2(src, rotation, flip, ratio, width, height, config);
    }

    /** Exactly width x height, filled and cropped at the position. */
    public static Bitmap scale(Bitmap src, int rotation, int flip, int position, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.CreateFixBitmapV2(src, rotation, flip, MakeBmp.toV2Position(position), width, height, config);
    }

    public static Bitmap scale(Bitmap src, int width, int height, int position, int rotation, Bitmap.Config config) {
        return MakeBmp.CreateFixBitmap(src, width, height, position, rotation, config);
    }

    public static Bitmap createScaledBitmap(Bitmap src, int rotation, int flip, int position, int width, int height, Bitmap.Config config) {
        return scale(src, rotation, flip, position, width, height, config);
    }

    /** Fitted within width x height (ratio above 0 crops first), turned by the rotation and flipped. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, int ratio, int rotation, int flip, Bitmap.Config config) {
        return MakeBmpV2.CreateBitmapV2(src, rotation > 0 ? rotation : 0, flip > 0 ? flip : 0, ratio, width, height, config);
    }

    public static Bitmap createBitmap(byte[] data, int rotation, int flip, float ratio, float offsetX, float offsetY,
                                      int ratioMode, boolean mirror, int width, int height, Bitmap.Config config) {
        return MakeBmpV2.CreateBitmapV3(data, rotation, flip, ratio, offsetX, offsetY, ratioMode, mirror, width, height, config);
    }
}
