package cn.garmevio.tianutils;

import android.graphics.Bitmap;

/** Scaling of bitmaps in the older argument order (size first); see {@link MakeBmp}. */
public class BitmapUtils {

    /** Fitted within width x height, cropped to the ratio when above 0, turned by the rotation. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, float ratio, int rotation, Bitmap.Config config) {
        return MakeBmp.CreateBitmap(src, width, height, ratio, rotation, config);
    }

    /** With a crop position (MakeBmpV2.POS_*) exactly width x height; otherwise as with a ratio. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, int positionOrRatio, int rotation, Bitmap.Config config) {
        if (positionOrRatio > 0 && (positionOrRatio & (MakeBmpV2.POS_START | MakeBmpV2.POS_CENTER | MakeBmpV2.POS_END)) != 0) {
            return MakeBmp.CreateFixBitmap(src, width, height, positionOrRatio, rotation, config);
        }
        return MakeBmp.CreateBitmap(src, width, height, positionOrRatio, rotation, config);
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height, int rotation, Bitmap.Config config) {
        return MakeBmp.CreateBitmap(src, width, height, -1f, rotation, config);
    }

    public static Bitmap scale(Bitmap src, int width, int height, int ratio, int rotation, Bitmap.Config config) {
        return scaleBitmap(src, width, height, ratio, rotation, config);
    }
}
