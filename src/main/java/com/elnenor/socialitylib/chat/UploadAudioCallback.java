/*
 * Download callback for AudioUploadTask: success posts AudioDurationApplyTask to
 * IMChatActivity.mainHandler, while a failed download leaves the message unchanged.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.chat.download.FileDownloader;

final class UploadAudioCallback implements FileDownloader.DownloadCallback {
    final AudioUploadTask task;

    UploadAudioCallback(AudioUploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String localAudioPath) {
        IMChatActivity.mainHandler.post(new AudioDurationApplyTask(this));
    }

    @Override
    public void onError(Exception e) {
    }
}
