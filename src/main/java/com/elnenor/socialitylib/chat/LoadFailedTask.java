/*
 * Posted by ChatImageCallback when the download fails. Unless the context is gone or the view was
 * rebound to another URL, it shows the error icon, hides the loading icon and sets the failure
 * text.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;

/**
 * 加载失败的处理器
 */
class LoadFailedTask implements Runnable {
  final ChatImageCallback callback;

  LoadFailedTask(ChatImageCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.task.adapter.context == null)
      return;

    String currentTag = (String) callback.task.imageView.getTag();
    if (!callback.task.url.equals(currentTag))
      return;

    callback.task.errorImage.setVisibility(View.VISIBLE);
    callback.task.loadingImage.setVisibility(View.GONE);
    callback.task.statusText.setText("加载失败");
  }
}
