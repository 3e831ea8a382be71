/*
 * Runs on mainHandler with the probed size and rotation. It stores a new SendVideoReadDestroyEvent
 * on the activity with read-destroy off, then queues PreviewReadyRunnable so that the UI update
 * comes after the event exists.
 */
package com.elnenor.socialitylib.send;

import com.elnenor.socialitylib.bean.chatmodel.SendVideoReadDestroyEvent;

class VideoReadyPoster implements Runnable {
    final VideoInfoLoader loader;
    final int width;
    final int height;
    final int rotation;
    final String firstFramePath;

    VideoReadyPoster(VideoInfoLoader loader, int width, int height, int rotation, String firstFramePath) {
        this.loader = loader;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.firstFramePath = firstFramePath;
    }

    @Override
    public void run() {
        // For example, width 1920, height 1080 and rotation 90 give an event of 1080 by 1920,
        // while rotation 0 or 180 keeps 1920 by 1080; only exactly 90 and 270 count as rotated.
        int eventWidth = this.width;
        int eventHeight;
        // Rotated videos swap width and height
        if (this.rotation != 90 && this.rotation != 270) {
            eventHeight = this.height;
        } else {
            eventHeight = this.width;
            eventWidth = this.height;
        }

        this.loader.activity.readDestroyEvent = new SendVideoReadDestroyEvent(false, this.firstFramePath, this.loader.activity.videoPath, eventWidth, eventHeight);
        SendVideoActivity.mainHandler.post(new PreviewReadyRunnable(this));
    }
}
