/*
 * Runs on mainHandler once the video details are ready and moves the activity from its loading
 * state to the preview. It hides the spinner and shows the content and play icon. When the video
 * loaded, it sets the thumbnail as the preview image, and tapping that image opens the player.
 */
package com.elnenor.socialitylib.send;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

class PreviewReadyRunnable implements Runnable {
    final VideoReadyPoster poster;

    PreviewReadyRunnable(VideoReadyPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        // When the intent marked the video as not coming from the system, the event built by
        // VideoReadyPoster is posted at once with the intent's isDestroy value and the screen
        // closes without waiting for the send button; the view updates below still run on the
        // finishing activity.
        if (!this.poster.loader.activity.isFromSystem) {
            this.poster.loader.activity.readDestroyEvent.setReadDestroy(this.poster.loader.activity.isDestroy);
            EventBus.getDefault().post(this.poster.loader.activity.readDestroyEvent);
            this.poster.loader.activity.finish();
        }

        this.poster.loader.activity.progressBar.setVisibility(View.GONE);
        this.poster.loader.activity.contentLayout.setVisibility(View.VISIBLE);
        this.poster.loader.activity.playIcon.setVisibility(View.VISIBLE);
        if (!this.poster.loader.activity.loadFailed) {
            this.poster.loader.activity.previewView.setImage(this.poster.firstFramePath);
            this.poster.loader.activity.previewView.setOnClickListener(new PreviewClickListener(this));
        }

    }
}
