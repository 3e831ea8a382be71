/*
 * Starts a chat file download: it tags the image view with the object URL, resolves a presigned
 * URL through AliyunUploader and downloads into PathConfig.imageCachePath under fileName.
 * ChatFileCallback receives the result.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.imsdk.mqtt.entity.ChatMessage;

/**
 * 聊天文件下载任务类
 */
class ChatFileDownloadTask implements Runnable {
  final ChatAdapter adapter;
  final ImageView imageView;
  final String url;
  final String fileName;
  final ChatMessage message;

  ChatFileDownloadTask(ChatAdapter adapter, ImageView imageView, String url, String fileName, ChatMessage message) {
    this.adapter = adapter;
    this.imageView = imageView;
    this.url = url;
    this.fileName = fileName;
    this.message = message;
  }

  @Override
  public void run() {
    // Tagging first lets ChatFileCallback tell later whether the view still belongs to this
    // download.
    imageView.setTag(url);
    // 获取预签名URL
    String presignedUrl = AliyunUploader.getPresignedUrl(adapter.context, url);
    FileDownloader.getInstance().download(presignedUrl, PathConfig.imageCachePath, fileName, new ChatFileCallback(this));
  }
}
