/*
 * Runs on the main thread after the Aliyun upload succeeds, turning the batch and local path into
 * a MediaData record for uploadMedia.
 */
package com.elnenor.socialitylib.realavatarupload;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;

class UploadSuccessRunnable implements Runnable {
    final AvatarUploadCallback callback;

    UploadSuccessRunnable(AvatarUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaData tempData = new MediaData();
        // type, width and height reuse retryCount, doneCount and errorCount, which
        // uploadLocalVideo filled with 1 and the decoded image bounds.
        tempData.type = callback.task.batch.files.get(0).retryCount;
        // This face check ignores ViewUtils.isRecognitionEnabled, so the server gets 1 whenever a
        // face is found.
        boolean b = ViewUtils.hasFace(callback.task.presenter.context, callback.task.localPath);
        tempData.recognition_status = b ? 1 : 0;
        tempData.video_url = "";
        tempData.width = callback.task.batch.doneCount;
        tempData.height = callback.task.batch.errorCount;
        tempData.ratio_w = 0.0f;
        tempData.ratio_h = 0.0f;
        tempData.local_photo_url = callback.task.localPath;
        tempData.photo_url = callback.task.batch.files.get(0).fileName;
        callback.task.presenter.uploadMedia(tempData);
    }
}
