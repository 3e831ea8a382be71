/*
 * Final step of the ChatBitmapTarget path, posted by BitmapFilterTask. If the adapter still has a
 * context and the view's tag still equals the target's url, it shows or hides the glass overlay
 * according to useGlass, hides the placeholder and shows the bitmap.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.view.View;

class ShowBitmapTask implements Runnable {
  final BitmapFilterTask filterTask;
  final Bitmap bitmap;

  ShowBitmapTask(BitmapFilterTask filterTask, Bitmap bitmap) {
    this.filterTask = filterTask;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // 检查Activity状态
    if (filterTask.target.adapter.context == null)
      return;

    // 再次检查URL
    if (!filterTask.target.url.equals(filterTask.target.imageView.getTag()))
      return;

    // 设置UI状态
    if (filterTask.target.useGlass) {
      filterTask.target.glassLayout.setVisibility(View.VISIBLE);
    } else {
      filterTask.target.glassLayout.setVisibility(View.GONE);
    }

    filterTask.target.imageView.setVisibility(View.VISIBLE);
    filterTask.target.placeholderLayout.setVisibility(View.GONE);
    filterTask.target.imageView.setImageBitmap(bitmap);
  }
}
