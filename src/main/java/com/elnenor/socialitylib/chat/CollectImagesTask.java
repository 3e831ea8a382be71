/*
 * Builds the gallery list when a chat image is clicked in list mode. On a background thread it
 * walks the adapter's messages and gathers a local path or presigned URL for each image message
 * that is not hidden. It also finds the clicked image's position in that list, then posts
 * MediaListOpenTask to the adapter's handler.
 */
package com.elnenor.socialitylib.chat;

import android.text.TextUtils;
import android.view.View;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.imsdk.mqtt.entity.ChatMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CollectImagesTask implements Runnable {
  final MediaClickListener clickListener;
  final View view;

  CollectImagesTask(MediaClickListener clickListener, View view) {
    this.clickListener = clickListener;
    this.view = view;
  }

  @Override
  public void run() {
    List<String> imageList = new ArrayList<>();
    Map<Integer, String> imageMap = new HashMap<>();
    int clickedIndex = 0;
    int imageIndex = 0;

    // 遍历所有消息，收集图片URL
    for (int i = 0; i < clickListener.adapter.messages.size(); i++) {
      ChatMessage msg = clickListener.adapter.messages.get(i);
      // clickedIndex takes the index the next collected image would get, which is the clicked
      // message's own slot when that message is collected; for images A, B and C with B clicked,
      // it is 1.
      if (clickListener.message.id == msg.id) {
        clickedIndex = imageIndex;
      }
      if (msg.type.equals("image") && !msg.hidden) {
        String imagePath = msg.localPath;
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
          imageMap.put(imageIndex, imagePath);
        } else {
          // 本地没有，使用远程URL
          if (TextUtils.isEmpty(msg.remoteUrl))
            continue;
          // 获取预签名URL
          String presignedUrl = AliyunUploader.getPresignedUrl(clickListener.adapter.context, msg.remoteUrl);
          imageMap.put(imageIndex, presignedUrl);
        }
        // An image with neither a local file nor a remote URL is skipped without taking an index,
        // so the keys stay 0..n-1 with no gaps, which the array copy below relies on.
        imageIndex++;
      }
    }

    // 转换为数组
    String[] fileArray = new String[imageMap.size()];
    for (int i = 0; i < imageMap.size(); i++) {
      String path = imageMap.get(i);
      fileArray[i] = imageMap.get(i);
    }

    // 在主线程显示图片浏览器
    clickListener.adapter.handler.post(new MediaListOpenTask(this, clickedIndex, fileArray));
  }
}
