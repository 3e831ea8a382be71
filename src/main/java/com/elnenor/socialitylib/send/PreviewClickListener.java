/*
 * Opens the video player when the preview image is tapped. It fills a VideoPlayInfo from the
 * activity's video path and from the thumbnail path, size and rotation held by the
 * VideoReadyPoster that reached it through PreviewReadyRunnable. Width and height are the probed
 * values, not the rotation-swapped ones used in the event.
 */
package com.elnenor.socialitylib.send;

import android.view.View;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;

class PreviewClickListener implements View.OnClickListener {
    final PreviewReadyRunnable runnable;

    PreviewClickListener(PreviewReadyRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        VideoPlayInfo info = new VideoPlayInfo();
        info.mVideoPath = this.runnable.poster.loader.activity.videoPath;
        info.mFirstFramePath = this.runnable.poster.firstFramePath;
        info.mVideoWidth = this.runnable.poster.width;
        info.mVideoHeight = this.runnable.poster.height;
        info.mVideoRotation = this.runnable.poster.rotation;
        ViewUtils.openVideoPlayer(this.runnable.poster.loader.activity, info);
    }
}
