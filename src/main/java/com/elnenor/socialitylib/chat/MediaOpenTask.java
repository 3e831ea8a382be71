/*
 * Opens a single image that has no local file. It resolves a presigned URL for the remote address
 * through AliyunUploader and passes it to the adapter's picture listener as the path, with index 0
 * and no URL list.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;

import com.elnenor.socialitylib.aliyun.AliyunUploader;

class MediaOpenTask implements Runnable {
  final MediaClickListener clickListener;
  final String remoteUrl;
  final View view;

  MediaOpenTask(MediaClickListener clickListener, String remoteUrl, View view) {
    this.clickListener = clickListener;
    this.remoteUrl = remoteUrl;
    this.view = view;
  }

  @Override
  public void run() {
    // 获取预签名URL
    String presignedUrl = AliyunUploader.getPresignedUrl(clickListener.adapter.context, remoteUrl);

    // 在后台线程中直接调用监听器
    clickListener.adapter.pictureListener.onPictureClick(
        view,
        clickListener.position,
        0,
        presignedUrl,
        null,
        clickListener.openSingle,
        clickListener.canSave);
  }
}
