/*
 * Runs on the background thread started by setupListeners. It saves the video's first frame,
 * probes the video's size and rotation, and passes the frame through prepareVideoForSend. It then
 * posts a VideoReadyPoster to mainHandler carrying the relocated thumbnail path, paths[1].
 */
package com.elnenor.socialitylib.send;

import app.media.util.VideoCompressor;
import app.dialog.ViewUtils;

import com.elnenor.media.AVInfo;

class VideoInfoLoader implements Runnable {
    final SendVideoActivity activity;

    VideoInfoLoader(SendVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String framePath = ViewUtils.saveVideoFirstFrame(this.activity.videoPath);
        AVInfo videoInfo = VideoCompressor.probeInfo(this.activity.videoPath, false);

        String[] paths = this.activity.prepareVideoForSend(framePath);

        SendVideoActivity.mainHandler.post(new VideoReadyPoster(this, videoInfo.width, videoInfo.height, videoInfo.videoRotation, paths[1]));
    }
}
