/*
 * Runs on the main thread after an Aliyun upload failure and tells the view, which hides the
 * spinner.
 */
package com.elnenor.socialitylib.realavatarupload;

class UploadFailRunnable implements Runnable {
    final AvatarUploadCallback callback;

    UploadFailRunnable(AvatarUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.presenter.getView().onUploadFailed();
    }
}
