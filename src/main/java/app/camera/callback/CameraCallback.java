/*
 * One receiver for every camera event: captured picture bytes with rotation and camera id, preview
 * frames, focus outcome, shutter, orientation and errors.
 */
package app.camera.callback;

/**
 * 相机事件回调：拍照数据、预览帧、对焦结果、快门、方向与错误
 */
public interface CameraCallback {
    void onPictureData(byte[] data, int rotation, int cameraId);

    void onPreviewData(byte[] data);

    void onFocusResult(boolean success);

    void onShutter();

    void onOrientationChanged(int originOrientation, int fixedOrientation, float lastOrientation, float deltaOrientation);

    void onCameraError(int error);
}
