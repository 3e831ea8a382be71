/*
 * Receives AliyunUploader results, which may arrive off the main thread, and posts a fail or
 * success runnable onto the main looper of the presenter's context. Progress reports are ignored.
 */
package com.elnenor.socialitylib.realavatarupload;

import android.os.Handler;

import com.elnenor.socialitylib.aliyun.AliyunUploader;

class AvatarUploadCallback implements AliyunUploader.UploadCallback {
    final UploadStartRunnable task;

    AvatarUploadCallback(UploadStartRunnable task) {
        this.task = task;
    }

    @Override
    public void onProgress(long doneByetes, long totalBytes, int doneCount, int count) {
    }

    @Override
    public void onFail() {
        // With no context there is no looper to post to, so the result is dropped and the view is
        // never told.
        if (task.presenter.getContext() != null) {
            Handler handler = new Handler(task.presenter.getContext().getMainLooper());
            handler.post(new UploadFailRunnable(AvatarUploadCallback.this));
        }
    }

    @Override
    public void onSuccess() {
        if (task.presenter.getContext() != null) {
            Handler handler = new Handler(task.presenter.getContext().getMainLooper());
            handler.post(new UploadSuccessRunnable(AvatarUploadCallback.this));
        }
    }
}
