package com.elnenor.socialitylib.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.imsdk.mqtt.entity.ChatMessage;

/**
 * Fetches one chat image by object key. It resolves a presigned URL, then downloads the file into
 * PathConfig.chatRecPath under fileName. The outcome arrives through ImageLoadCallback.
 */
final class ImageLoadTask implements Runnable {
    final ChatAdapter adapter;
    final String objectKey;
    final String fileName;
    final ImageView imageView;
    final LinearLayout layout;
    final ImageView coverView;
    final ImageView playIcon;
    final ImageView statusIcon;
    final TextView durationText;
    final boolean flag;
    final ChatMessage message;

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
        this.adapter = adapter;
        this.imageView = imageView;
        this.objectKey = objectKey;
        this.fileName = fileName;
        this.message = message;
        this.flag = flag;
        this.layout = layout;
        this.coverView = coverView;
        this.playIcon = playIcon;
        this.statusIcon = statusIcon;
        this.durationText = durationText;
    }

    @Override
    public void run() {
        // The tag is set before the download starts, so the view already carries this key whenever
        // a result comes back.
        this.imageView.setTag(this.objectKey);
        // The URL lookup runs on whatever thread runs this task.
        String presignedUrl = AliyunUploader.getPresignedUrl(this.adapter.context, this.objectKey);
        FileDownloader.getInstance().download(presignedUrl, PathConfig.chatRecPath, this.fileName, new ImageLoadCallback(this));
    }
}
