package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.bumptech.glide.Glide;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.File;

/**
 * Two steps of loading a chat image. Built with the adapter and views, it fetches one chat image
 * by object key: it resolves a presigned URL, then downloads the file into PathConfig.chatRecPath
 * under fileName; the outcome arrives through ImageLoadCallback. Built with a ChatImageCallback,
 * it shows an image that has been downloaded.
 */
class ImageLoadTask implements Runnable {
  final ChatImageCallback callback;

  final ChatAdapter adapter;
  final String objectKey;
  /** The view's tag while downloading: the object key. */
  final String url;
  final String fileName;
  final ImageView imageView;
  final LinearLayout layout;
  final ImageView coverView;
  final ImageView playIcon;
  final ImageView statusIcon;
  final TextView durationText;
  final boolean flag;
  final ChatMessage message;
  // The same views under the names the result tasks use: the failure icon, the loading
  // animation, the status line, the glass overlay and the placeholder.
  final ImageView errorImage;
  final ImageView loadingImage;
  final TextView statusText;
  final LinearLayout glassLayout;
  final ImageView placeholderLayout;
  final boolean useGlass;

  ImageLoadTask(ChatImageCallback callback) {
    this.callback = callback;
    this.adapter = null;
    this.objectKey = null;
    this.url = null;
    this.fileName = null;
    this.imageView = null;
    this.layout = null;
    this.coverView = null;
    this.playIcon = null;
    this.statusIcon = null;
    this.durationText = null;
    this.flag = false;
    this.message = null;
    this.errorImage = null;
    this.loadingImage = null;
    this.statusText = null;
    this.glassLayout = null;
    this.placeholderLayout = null;
    this.useGlass = false;
  }

  ImageLoadTask(
          ChatAdapter adapter,
          ImageView imageView,
          String objectKey,
          String fileName,
          ChatMessage message,
          boolean flag,
          LinearLayout layout,
          ImageView coverView,
          ImageView playIcon,
          ImageView statusIcon,
          TextView durationText
  ) {
    this.callback = null;
    this.adapter = adapter;
    this.imageView = imageView;
    this.objectKey = objectKey;
    this.url = objectKey;
    this.fileName = fileName;
    this.message = message;
    this.flag = flag;
    this.layout = layout;
    this.coverView = coverView;
    this.playIcon = playIcon;
    this.statusIcon = statusIcon;
    this.durationText = durationText;
    this.errorImage = playIcon;
    this.loadingImage = statusIcon;
    this.statusText = durationText;
    this.glassLayout = layout;
    this.placeholderLayout = coverView;
    this.useGlass = flag;
  }

  @Override
  public void run() {
    if (callback == null) {
      download();
      return;
    }
    if (callback.task.adapter.context == null)
      return;
    // Drop the result if the view was rebound to another URL while downloading.
    String currentTag = (String) callback.task.imageView.getTag();
    if (!callback.task.url.equals(currentTag))
      return;

    String fullPath = PathConfig.chatRecPath + "/" + callback.task.fileName;
    callback.task.message.displayPath = fullPath;
    long id = callback.task.message.id;
    ((IMChatActivity) (callback.task.adapter.context)).chatPresenter.saveMessage(callback.task.message);
    // The tag switches to the local path before loading, so the Glide target checks the path, not
    // the URL.
    callback.task.imageView.setTag(fullPath);

    Glide.with(callback.task.adapter.context).asBitmap().load(new File(fullPath))
        .into(new GlideImageTarget(this, fullPath));
  }

  private void download() {
    // The tag is set before the download starts, so the view already carries this key whenever
    // a result comes back.
    this.imageView.setTag(this.objectKey);
    // The URL lookup runs on whatever thread runs this task.
    String presignedUrl = AliyunUploader.getPresignedUrl(this.adapter.context, this.objectKey);
    FileDownloader.getInstance().download(presignedUrl, PathConfig.chatRecPath, this.fileName, new ImageLoadCallback(this));
  }
}
