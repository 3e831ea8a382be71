/*
 * Second stage of showing a chat bitmap. On a background thread it can apply the glass filter to
 * the bitmap a ChatBitmapTarget received, then posts a ShowBitmapTask to the adapter's handler,
 * which puts the result on screen.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;

import cn.garmevio.imagecore.ImageProcessJni;

class BitmapFilterTask implements Runnable {
    final ChatBitmapTarget target;
    final Bitmap bitmap;

    BitmapFilterTask(ChatBitmapTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Bitmap processedBitmap = bitmap;

        // 应用玻璃效果滤镜
        if (target.useGlass) {
            Bitmap glassBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            processedBitmap = ImageProcessJni.fakeGlass(glassBitmap, 0x33000000);
        }

        // 在主线程显示结果
        target.adapter.handler.post(new ShowBitmapTask(this, processedBitmap));
    }
}
