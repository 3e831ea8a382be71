/*
 * Begins loading a chat image into a row: it tags the image view with the object URL, resolves a
 * presigned URL through AliyunUploader and downloads into PathConfig.chatRecPath under fileName.
 * The result travels through ChatImageCallback to ImageLoadTask or LoadFailedTask, then through
 * GlideImageTarget, GlassFilterTask and ImageShowTask. Each of these reads the view fields and
 * useGlass held here.
 */
package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.imsdk.mqtt.entity.ChatMessage;

/**
 * 聊天图片下载任务类
 */
class ImageDownloadTask implements Runnable {
  final ChatAdapter adapter;
  final ImageView imageView;
  final String url;
  final String fileName;
  final ChatMessage message;
  final boolean useGlass;
  final LinearLayout glassLayout;
  final LinearLayout placeholderLayout;
  final ImageView errorImage;
  final ImageView loadingImage;
  final TextView statusText;

  ImageDownloadTask(ChatAdapter adapter, ImageView imageView, String url, String fileName, ChatMessage message,
      boolean useGlass, LinearLayout glassLayout, LinearLayout placeholderLayout, ImageView errorImage,
      ImageView loadingImage, TextView statusText) {
    this.adapter = adapter;
    this.imageView = imageView;
    this.url = url;
    this.fileName = fileName;
    this.message = message;
    this.useGlass = useGlass;
    this.glassLayout = glassLayout;
    this.placeholderLayout = placeholderLayout;
    this.errorImage = errorImage;
    this.loadingImage = loadingImage;
    this.statusText = statusText;
  }

  @Override
  public void run() {
    // Set before the download starts so every later step can drop its result if the row is rebound
    // in the meantime.
    imageView.setTag(url);
    String presignedUrl = AliyunUploader.getPresignedUrl(adapter.context, url);
    FileDownloader.getInstance().download(presignedUrl, PathConfig.chatRecPath, fileName,
        new ChatImageCallback(this));
  }
}
