/*
 * Listener told whether starting or stopping the preview succeeded.
 */
package com.elnenor.cameralib.callback;

public interface PreviewChangeCallback {
    void onStartPreview(boolean success);

    void onStopPreview(boolean success);
}
