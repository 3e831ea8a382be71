/*
 * Click handler for chat media that does nothing while the adapter has no picture listener. In
 * single mode it opens the message's local file directly when the file exists; otherwise it
 * resolves the remote URL on BackgroundTaskRunner through MediaOpenTask. In list mode it collects
 * every image in the chat through CollectImagesTask.
 */
package com.elnenor.socialitylib.chat;

import android.text.TextUtils;
import android.view.View;

import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.File;

class MediaClickListener implements View.OnClickListener {
  final ChatAdapter adapter;
  final boolean openSingle;
  final ChatMessage message;
  final int position;
  final boolean canSave;

  MediaClickListener(ChatAdapter adapter, boolean openSingle, ChatMessage message, int position, boolean canSave) {
    this.adapter = adapter;
    this.openSingle = openSingle;
    this.message = message;
    this.position = position;
    this.canSave = canSave;
  }

  @Override
  public void onClick(View view) {
    if (adapter.pictureListener == null)
      return;
    if (openSingle) {
      // 单张图片处理
      String path = message.localPath;
      String url = message.remoteUrl;
      // A null or empty path and a path whose file no longer exists both fall through to the
      // remote URL.
      if (!TextUtils.isEmpty(path) && new File(path).exists()) {
        // 本地文件存在，直接打开
        adapter.pictureListener.onPictureClick(view, position, 0, path, null, openSingle, canSave);
      } else {
        // 本地文件不存在，使用远程地址
        BackgroundTaskRunner.getInstance().execute(new MediaOpenTask(this, url, view));
      }
    } else {
      // 收集所有图片
      BackgroundTaskRunner.getInstance().execute(new CollectImagesTask(this, view));
    }
  }
}
