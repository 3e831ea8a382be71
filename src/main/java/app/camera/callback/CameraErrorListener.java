/*
 * Receives camera error codes; the same signature as CameraCallback.onCameraError.
 */
package app.camera.callback;

public interface CameraErrorListener {
    void onCameraError(int error);
}
