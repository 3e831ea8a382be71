/*
 * Download callback for ImageDownloadTask that moves both outcomes onto the adapter's handler:
 * success posts ImageLoadTask to show the file, and failure posts LoadFailedTask to show the error
 * state.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.chat.download.FileDownloader;

class ChatImageCallback implements FileDownloader.DownloadCallback {
  final ImageDownloadTask task;

  ChatImageCallback(ImageDownloadTask task) {
    this.task = task;
  }

  @Override
  public void onSuccess(String path) {
    task.adapter.handler.post(new ImageLoadTask(this));
  }

  @Override
  public void onError(Exception e) {
    task.adapter.handler.post(new LoadFailedTask(this));
  }
}
