package com.elnenor.socialitylib.chat;

import android.content.Context;

import com.elnenor.socialitylib.configure.PathConfig;
import com.bumptech.glide.Glide;

import java.io.File;

class ImageLoadTask implements Runnable {
  final ChatImageCallback callback;

  ImageLoadTask(ChatImageCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.task.adapter.context == null)
      return;
    // Drop the result if the view was rebound to another URL while downloading.
    String currentTag = (String) callback.task.imageView.getTag();
    if (!callback.task.url.equals(currentTag))
      return;

    String fullPath = PathConfig.chatRecPath + "/" + callback.task.fileName;
    callback.task.message.displayPath = fullPath;
    long id = callback.task.message.id;
    ((IMChatActivity) (callback.task.adapter.context)).chatPresenter.updateMessage(callback.task.message);
    // The tag switches to the local path before loading, so the Glide target checks the path, not
    // the URL.
    callback.task.imageView.setTag(fullPath);

    Glide.with((Context) callback.task.adapter.context).asBitmap().load(new File(fullPath))
        .into(new GlideImageTarget(this, fullPath));
  }
}
