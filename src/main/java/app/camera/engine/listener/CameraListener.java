/*
 * Told whether the camera opened, and when the preview restarts.
 */
package app.camera.engine.listener;

/**
 * 相机打开与预览重启的通知
 */
public interface CameraListener {
    void onCameraOpen(boolean success);

    void onPreviewRestart(boolean flag);
}
