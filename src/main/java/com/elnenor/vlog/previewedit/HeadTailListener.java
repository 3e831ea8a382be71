/*
 * Receives frame-location callbacks from the frame renderer and posts each one, with its
 * timestamp, to the activity's UI thread as a HeadTailRunnable.
 */
package com.elnenor.vlog.previewedit;

import com.elnenor.videotemplatelibs.player.playback.FrameRenderer;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;

/** 帧位置监听（头尾片段同步） */
class HeadTailListener implements FrameRenderer.FrameListener {
    /**
     * Tail flag of the previous handled frame, compared and updated by HeadTailRunnable.
     */
    volatile boolean frameAtTail;
    final VLogPreviewEditActivity activity;

    HeadTailListener(VLogPreviewEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFrameChanged(FrameLocation location, long timestamp) {
        activity.runOnUiThread(new HeadTailRunnable(this, location, timestamp));
    }
}
