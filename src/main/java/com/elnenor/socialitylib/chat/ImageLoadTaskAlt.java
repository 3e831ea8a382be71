/*
 * After a download succeeds, stores the file path as the message's alternate display path and
 * saves the message through the activity's presenter. It then has Glide decode the file into
 * GlideImageTargetAlt.
 */
package com.elnenor.socialitylib.chat;


import com.elnenor.socialitylib.configure.PathConfig;
import com.bumptech.glide.Glide;

import java.io.File;

class ImageLoadTaskAlt implements Runnable {
  final ImageLoadCallback callback;

  ImageLoadTaskAlt(ImageLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.task.adapter.context == null)
      return;
    if (!callback.task.url.equals(callback.task.imageView.getTag()))
      return;

    final String fullPath = PathConfig.chatRecPath + "/" + callback.task.fileName;
    callback.task.message.altDisplayPath = fullPath;
    ((IMChatActivity) (callback.task.adapter.context)).chatPresenter.saveMessage(callback.task.message);

    // From here on, GlideImageTargetAlt and ImageShowTaskAlt compare against this file path tag
    // rather than the url.
    callback.task.imageView.setTag(fullPath);
    Glide.with(callback.task.adapter.context).asBitmap().load(new File(fullPath))
        .into(new GlideImageTargetAlt(ImageLoadTaskAlt.this, fullPath));
  }
}
