/*
 * Runs on the main thread after a failed upload and calls onMediaSaveFailed, the same callback a
 * failed save uses.
 */
package com.elnenor.socialitylib.mine.opus;

class UploadFailRunnable implements Runnable {
    final MediaUploadCallback callback;

    UploadFailRunnable(MediaUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.presenter.getView().onMediaSaveFailed();
    }
}
