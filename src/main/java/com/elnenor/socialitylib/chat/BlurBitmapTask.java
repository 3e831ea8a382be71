/*
 * Runs through BackgroundTaskRunner, passes the Glide bitmap through ImageProcessJni.fakeGlass
 * when applyBlur is set, then posts BitmapApplyTask to the adapter handler to update the views.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.imagecore.ImageProcessJni;

final class BlurBitmapTask implements Runnable {
    final Bitmap bitmap;
    final ImageTarget target;

    BlurBitmapTask(ImageTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Bitmap resultBitmap = this.bitmap;
        if (this.target.applyBlur) {
            // fakeGlass gets a mutable ARGB_8888 copy, not Glide's bitmap; the colour is
            // translucent black, as parseColor reads #AARRGGBB.
            Bitmap mutableBitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultBitmap = ImageProcessJni.fakeGlass(mutableBitmap, Color.parseColor("#33000000"));
        }
        this.target.adapter.handler.post(new BitmapApplyTask(this, resultBitmap));
    }
}
