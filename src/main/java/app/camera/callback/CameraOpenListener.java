/*
 * Told when the camera device opens and when it closes.
 */
package app.camera.callback;

public interface CameraOpenListener {
    void onCameraOpened();

    void onCameraClosed();
}
