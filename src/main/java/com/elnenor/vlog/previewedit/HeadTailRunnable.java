/*
 * Runs on the UI thread for one frame callback: it passes the location and timestamp to the
 * player, then detects the step into the tail so the music layout can react.
 */
package com.elnenor.vlog.previewedit;

import android.view.View;

import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;

class HeadTailRunnable implements Runnable {
    final FrameLocation location;
    final long time;
    final HeadTailListener listener;

    HeadTailRunnable(HeadTailListener listener, FrameLocation location, long time) {
        this.listener = listener;
        this.location = location;
        this.time = time;
    }

    @Override
    public void run() {
        boolean wasAtTail = listener.frameAtTail;
        listener.frameAtTail = location == FrameLocation.TAIL;
        if (listener.activity.player != null) {
            listener.activity.player.updateFrameLocation(location, time);
        }
        // Only the change from a non-tail frame to TAIL calls onReachTail, so a run of tail frames
        // fires it once; it is skipped while the music layout is hidden or being touched.
        if (listener.frameAtTail && wasAtTail != listener.frameAtTail
            && listener.activity.editLayout != null && listener.activity.editLayout.musicLayout != null
            && listener.activity.editLayout.musicLayout.getVisibility() == View.VISIBLE
            && !listener.activity.editLayout.musicLayout.isTouching()) {
            listener.activity.editLayout.musicLayout.onReachTail();
        }
    }
}
