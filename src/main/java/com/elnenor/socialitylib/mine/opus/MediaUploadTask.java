/*
 * Holds one upload's presenter, batch and local photo path, and when run on a background thread
 * starts the upload. The callback and both runnables later read these final fields.
 */
package com.elnenor.socialitylib.mine.opus;

import com.elnenor.socialitylib.aliyun.AliyunUploader;

class MediaUploadTask implements Runnable {
    final MinePresenter presenter;
    final AliyunUploader.UploadBatch batch;
    final String localPhotoUrl;

    MediaUploadTask(MinePresenter presenter, AliyunUploader.UploadBatch batch, String localPhotoUrl) {
        this.presenter = presenter;
        this.batch = batch;
        this.localPhotoUrl = localPhotoUrl;
    }

    @Override
    public void run() {
        AliyunUploader.uploadFiles(presenter.context, batch, new MediaUploadCallback(this));
    }
}
