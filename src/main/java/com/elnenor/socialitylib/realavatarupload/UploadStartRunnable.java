/*
 * Runs on the thread started by AvatarUploadPresenter.uploadFile and hands the batch to
 * AliyunUploader. It keeps the presenter, batch and local path so the callback runnables can read
 * them later.
 */
package com.elnenor.socialitylib.realavatarupload;

import com.elnenor.socialitylib.aliyun.AliyunUploader;

class UploadStartRunnable implements Runnable {
    final AvatarUploadPresenter presenter;
    final String localPath;
    final AliyunUploader.UploadBatch batch;

    UploadStartRunnable(AvatarUploadPresenter presenter, AliyunUploader.UploadBatch batch, String video_url) {
        this.presenter = presenter;
        this.batch = batch;
        this.localPath = video_url;
    }

    @Override
    public void run() {
        AliyunUploader.uploadFiles(presenter.context, batch, new AvatarUploadCallback(this));
    }
}
