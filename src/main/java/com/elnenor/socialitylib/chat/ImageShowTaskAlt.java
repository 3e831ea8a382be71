/*
 * Final step of the alternate path, posted by GlassFilterTaskAlt. After the same context and tag
 * checks it hides the glass overlay whatever useGlass is, shows the placeholder layout and the
 * image view, and sets the bitmap.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.view.View;

class ImageShowTaskAlt implements Runnable {
  final GlassFilterTaskAlt filterTask;
  final Bitmap bitmap;

  ImageShowTaskAlt(GlassFilterTaskAlt filterTask, Bitmap bitmap) {
    this.filterTask = filterTask;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    if (filterTask.target.loadTask.callback.task.adapter.context == null)
      return;
    if (!filterTask.target.path.equals(filterTask.target.loadTask.callback.task.imageView.getTag()))
      return;
    filterTask.target.loadTask.callback.task.glassLayout.setVisibility(View.GONE);
    filterTask.target.loadTask.callback.task.placeholderLayout.setVisibility(View.VISIBLE);
    filterTask.target.loadTask.callback.task.imageView.setVisibility(View.VISIBLE);
    filterTask.target.loadTask.callback.task.imageView.setImageBitmap(bitmap);
  }
}
