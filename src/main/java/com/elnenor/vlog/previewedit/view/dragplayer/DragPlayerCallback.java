/*
 * Callbacks from DragMediaPlayer for video size, start and pause.
 */
package com.elnenor.vlog.previewedit.view.dragplayer;

public interface DragPlayerCallback {
    void onVideoSizeChanged(int videoWidth, int videoHeight);
    void onStart();
    void onPause();
}
