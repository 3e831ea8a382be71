/*
 * Reports whether starting or stopping the preview succeeded.
 */
package app.camera.callback;

public interface PreviewStateListener {
    void onStartPreview(boolean success);

    void onStopPreview(boolean success);
}
