/*
 * Runs on the adapter handler after ResolveUrlsTask and fires onVideoClick with the two resolved
 * URLs. downloadUrl takes the slot where MessageClickListener passes messageId, type takes the
 * slot for its text, and all other arguments come from the listener.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;

final class ResolvedClickTask implements Runnable {
    final String type;
    final String downloadUrl;
    final ResolveUrlsTask task;

    ResolvedClickTask(ResolveUrlsTask task, String downloadUrl, String type) {
        this.task = task;
        this.downloadUrl = downloadUrl;
        this.type = type;
    }

    @Override
    public void run() {
        this.task.listener.adapter.videoClickListener.onVideoClick(
                this.task.view,
                this.task.listener.type,
                this.downloadUrl,
                this.type,
                this.task.listener.flagA,
                this.task.listener.flagB,
                this.task.listener.timestamp,
                this.task.listener.position,
                this.task.listener.index
        );
    }
}
