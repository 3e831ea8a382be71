/*
 * Download callback for ImageLoadTask that never touches views itself. Success posts
 * ImageLoadTaskAlt and failure posts LoadFailedTaskAlt to the adapter handler, each holding this
 * callback to reach the task.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.chat.download.FileDownloader;

final class ImageLoadCallback implements FileDownloader.DownloadCallback {
    final ImageLoadTask task;

    ImageLoadCallback(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(final String localImagePath) {
        this.task.adapter.handler.post(new ImageLoadTaskAlt(this));
    }

    @Override
    public void onError(Exception ex) {
        this.task.adapter.handler.post(new LoadFailedTaskAlt(this));
    }
}
