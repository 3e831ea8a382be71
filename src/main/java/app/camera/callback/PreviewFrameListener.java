/*
 * Receives each raw preview frame as a byte array.
 */
package app.camera.callback;

public interface PreviewFrameListener {
    void onPreviewData(byte[] data);
}
