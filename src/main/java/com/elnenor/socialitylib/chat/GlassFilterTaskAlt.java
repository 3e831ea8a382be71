/*
 * The same background filtering step for the ImageLoadTaskAlt path. The bitmap from
 * GlideImageTargetAlt is filtered on a mutable copy when useGlass is set on the callback's task,
 * and ImageShowTaskAlt is posted to the adapter's handler.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;

import cn.garmevio.imagecore.ImageProcessJni;

class GlassFilterTaskAlt implements Runnable {
  final GlideImageTargetAlt target;
  final Bitmap bitmap;

  GlassFilterTaskAlt(GlideImageTargetAlt target, Bitmap bitmap) {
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
    target.loadTask.callback.task.adapter.handler.post(new ImageShowTaskAlt(this, processedBitmap));
  }
}
