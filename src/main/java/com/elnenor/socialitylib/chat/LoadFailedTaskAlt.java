/*
 * Failure handler for the ImageLoadCallback path. It matches LoadFailedTask but also returns early
 * when the task's url is null or empty, before comparing it with the view's tag.
 */
package com.elnenor.socialitylib.chat;

import android.text.TextUtils;
import android.view.View;

class LoadFailedTaskAlt implements Runnable {
  final ImageLoadCallback callback;

  LoadFailedTaskAlt(ImageLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.task.adapter.context == null)
      return;
    if (TextUtils.isEmpty(callback.task.url))
      return;
    if (!callback.task.url.equals(callback.task.imageView.getTag()))
      return;
    callback.task.errorImage.setVisibility(View.VISIBLE);
    callback.task.loadingImage.setVisibility(View.GONE);
    callback.task.statusText.setText("加载失败");
  }
}
