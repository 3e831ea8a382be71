/*
 * Looks up a presigned URL for the message's soundUrl through AliyunUploader and hands it to the
 * shared FileDownloader with an UploadAudioCallback. AudioDurationApplyTask later reads the
 * activity, message and fileName fields through callback.task.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.imsdk.mqtt.entity.ChatMessage;

/**
 * Downloads the voice file for message.soundUrl into PathConfig.voicePath under fileName.
 * AudioDurationApplyTask then reads that same path.
 */
final class AudioUploadTask implements Runnable {
    final IMChatActivity activity;
    final ChatMessage message;
    final String fileName;

    AudioUploadTask(IMChatActivity activity, ChatMessage message, String fileName) {
        this.activity = activity;
        this.message = message;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        String presignedUrl = AliyunUploader.getPresignedUrl(this.activity, this.message.soundUrl);
        FileDownloader.getInstance().download(presignedUrl, PathConfig.voicePath, this.fileName, new UploadAudioCallback(this));
    }
}
