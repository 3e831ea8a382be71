package cn.garmevio.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;

/** A nine-patch picture read from a raw .9.png: the picture and its chunk. */
public class NinePatchResult extends ImageLoadingResult {

    public NinePatchResult(Bitmap bitmap, NinePatchChunk chunk) {
        super(bitmap, chunk);
    }

    public NinePatchDrawable createDrawable(Resources res, String name) {
        return getNinePatchDrawable(res, name);
    }
}
