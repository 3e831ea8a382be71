/*
 * Receives upload results from AliyunUploader for one MediaUploadTask and moves them onto the main
 * looper of the presenter's context. There, UploadSuccessRunnable or UploadFailRunnable continues
 * the work. Progress reports are ignored.
 */
package com.elnenor.socialitylib.mine.opus;

import android.os.Handler;

import com.elnenor.socialitylib.aliyun.AliyunUploader;

class MediaUploadCallback implements AliyunUploader.UploadCallback {
    final MediaUploadTask task;

    MediaUploadCallback(MediaUploadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long currentLen, long totalLen, int currentFileIndex, int totalFileCount) {
        // do nothing
    }

    @Override
    public void onSuccess() {
        // With no context there is no looper to post to, so the result is dropped and the view is
        // never told.
        if (task.presenter.getContext() != null) {
            new Handler(task.presenter.getContext().getMainLooper())
                    .post(new UploadSuccessRunnable(this));
        }
    }

    @Override
    public void onFail() {
        if (task.presenter.getContext() != null) {
            new Handler(task.presenter.getContext().getMainLooper())
                    .post(new UploadFailRunnable(this));
        }
    }
}
