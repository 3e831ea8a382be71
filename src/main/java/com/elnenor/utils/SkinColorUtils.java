package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** Colouring of icons in the skin (theme) colour, and pictures decoded for showing. */
public class SkinColorUtils {

    public static void AddSkinColor(Context context, ImageView view, int color) {
        BitmapUtils.setTintColor(context, view, color);
    }

    public static void ClearSkinColor(Context context, ImageView view) {
        if (view != null) {
            view.clearColorFilter();
        }
    }

    /**
     * The picture upright and within the screen (maxSize above 0: within that size); with
     * mutable the copy can be drawn on.
     */
    public static Bitmap getShowBitmap(Context context, String path, boolean mutable, int maxSize) {
        int limit = maxSize > 0 ? maxSize : Math.max(cn.garmevio.tianutils.DisplayUtils.screenWidth,
                cn.garmevio.tianutils.DisplayUtils.screenHeight);
        Bitmap bmp = cn.garmevio.imagecore.Utils.DecodeFinalImage(true, context, path, limit, limit);
        if (bmp != null && mutable && !bmp.isMutable()) {
            Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
            bmp.recycle();
            bmp = copy;
        }
        return bmp;
    }
}
