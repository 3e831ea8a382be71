/*
 * Download callback for ChatFileDownloadTask. On success it records the cached file path on the
 * task's message and saves the message through the activity's presenter; errors are ignored.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;

class ChatFileCallback implements FileDownloader.DownloadCallback {
  final ChatFileDownloadTask task;

  ChatFileCallback(ChatFileDownloadTask task) {
    this.task = task;
  }

  @Override
  public void onSuccess(String path) {
    touchMediaImage();
  }

  @Override
  public void onError(Exception e) {
    // 下载失败时不做处理
  }

  private void touchMediaImage() {
    if (task.adapter.context == null)
      return;
    // Skips the update if the view has been rebound, since ChatFileDownloadTask tagged it with url
    // before downloading.
    if (!task.url.equals(task.imageView.getTag()))
      return;

    String path = PathConfig.imageCachePath + "/" + task.fileName;
    task.message.localPath = path;
    ((IMChatActivity) (task.adapter.context)).chatPresenter.updateMessage(task.message);
  }
}
