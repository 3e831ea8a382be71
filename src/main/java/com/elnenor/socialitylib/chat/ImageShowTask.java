/*
 * Final step of the ImageDownloadTask path, posted to the adapter's handler by GlassFilterTask. If
 * the context is still set and the view still carries the file path tag, it shows or hides the
 * glass overlay according to useGlass, hides the placeholder and sets the bitmap.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.view.View;

class ImageShowTask implements Runnable {
  final GlassFilterTask filterTask;
  final Bitmap bitmap;

  ImageShowTask(GlassFilterTask filterTask, Bitmap bitmap) {
    this.filterTask = filterTask;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    if (filterTask.target.loadTask.callback.task.adapter.context == null)
      return;
    if (!filterTask.target.path.equals(filterTask.target.loadTask.callback.task.imageView.getTag()))
      return;
    ImageDownloadTask task = filterTask.target.loadTask.callback.task;
    if (task.useGlass) {
      task.glassLayout.setVisibility(View.VISIBLE);
    } else {
      task.glassLayout.setVisibility(View.GONE);
    }
    task.imageView.setVisibility(View.VISIBLE);
    task.placeholderLayout.setVisibility(View.GONE);
    task.imageView.setImageBitmap(bitmap);
  }
}
