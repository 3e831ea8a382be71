/*
 * Background step of the ImageDownloadTask path. When the download task's useGlass is set it
 * filters a mutable ARGB_8888 copy, then posts ImageShowTask to the adapter's handler with that
 * result or the original bitmap.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;

import cn.garmevio.imagecore.ImageProcessJni;

class GlassFilterTask implements Runnable {
  final GlideImageTarget target;
  final Bitmap bitmap;

  GlassFilterTask(GlideImageTarget target, Bitmap bitmap) {
    this.target = target;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    Bitmap processedBitmap = bitmap;
    if (target.loadTask.callback.task.useGlass) {
      Bitmap glassBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
      processedBitmap = ImageProcessJni.fakeGlass(glassBitmap, 0x33000000);
    }
    target.loadTask.callback.task.adapter.handler.post(new ImageShowTask(this, processedBitmap));
  }
}
