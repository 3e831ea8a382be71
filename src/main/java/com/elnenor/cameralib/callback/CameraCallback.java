/*
 * Listener told when the camera opens and when it closes.
 */
package com.elnenor.cameralib.callback;

public interface CameraCallback {
    /**
     * Camera,打开状态
     */
    void onCameraOpen();

    /**
     * Camera,关闭状态
     */
    void onCameraClose();
}
