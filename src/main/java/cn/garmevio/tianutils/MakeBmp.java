package cn.garmevio.tianutils;

import android.graphics.Bitmap;

/**
 * The bitmap makers of {@link MakeBmpV2} in the older argument order (size first, then ratio or
 * crop position, then rotation). Positions: 1 start, 2 centre, 4 end (or MakeBmpV2.POS_*).
 */
public class MakeBmp {

    public static final int POS_START = 1;
    public static final int POS_CENTER = 2;
    public static final int POS_END = 4;

    static int toV2Position(int pos) {
        switch (pos) {
            case POS_START: return MakeBmpV2.POS_START;
            case POS_END: return MakeBmpV2.POS_END;
            case POS_CENTER: return MakeBmpV2.POS_CENTER;
            default:
                return (pos & (MakeBmpV2.POS_START | MakeBmpV2.POS_CENTER | MakeBmpV2.POS_END)) != 0 ? pos : MakeBmpV2.POS_CENTER;
        }
    }

    /** Turned by the rotation, cropped to the ratio (when above 0) and fitted within width x height. */
    public static Bitmap CreateBitmap(Bitmap src, int width, int height, float ratio, int rotation, Bitmap.Config config) {
        return MakeBmpV2.CreateBitmapV2(src, rotation, MakeBmpV2.FLIP_NONE, ratio, width, height, config);
    }

    /** Exactly width x height, filled by the turned picture and cropped at the position. */
    public static Bitmap CreateFixBitmap(Bitmap src, int width, int height, int position, int rotation, Bitmap.Config config) {
        return MakeBmpV2.CreateFixBitmapV2(src, rotation, MakeBmpV2.FLIP_NONE, toV2Position(position), width, height, config);
    }

    /** Exactly width x height, the turned picture stretched to it. */
    public static Bitmap CreateTensileBitmap(Bitmap src, int width, int height, int rotation, Bitmap.Config config) {
        return MakeBmpV2.CreateTensileBitmapV2(src, rotation, MakeBmpV2.FLIP_NONE, width, height, config);
    }
}
