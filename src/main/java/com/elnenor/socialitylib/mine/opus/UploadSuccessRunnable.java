/*
 * Runs on the main thread after an upload succeeds. It builds a MediaData from the batch's first
 * file, the batch counters and the local photo path, decides the recognition status, and passes
 * the record to MinePresenter.saveMedia, which sends it to the server.
 */
package com.elnenor.socialitylib.mine.opus;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;

class UploadSuccessRunnable implements Runnable {
    final MediaUploadCallback callback;

    UploadSuccessRunnable(MediaUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaData info = new MediaData();
        // files.get(0) needs a non-empty batch, and the same first file also supplies photo_url
        // below.
        info.type = callback.task.batch.files.get(0).retryCount;
        info.video_url = "";
        info.width = callback.task.batch.doneCount;
        info.height = callback.task.batch.errorCount;
        info.ratio_w = 0;
        info.ratio_h = 0;
        info.local_photo_url = callback.task.localPhotoUrl;
        info.photo_url = callback.task.batch.files.get(0).fileName;

        // recognition status is 1 only when recognition is enabled and the local photo passes it
        int recognition = 0;
        // hasFace runs here on the main thread and must return before saveMedia sends the request.
        if (ViewUtils.isRecognitionEnabled()) {
            boolean doSuccess = ViewUtils.hasFace(callback.task.presenter.context,
                    callback.task.localPhotoUrl);
            if (doSuccess) {
                recognition = 1;
            }
        }
        info.recognition_status = recognition;

        callback.task.presenter.saveMedia(info, (recognition != 0));
    }
}
