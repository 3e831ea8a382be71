package app.camera.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 相机线程的消息 Handler：在相机线程的 Looper 上把消息交给 CameraThread.handleMessage
 */
public class RenderSource extends Handler {
    private CameraThread camera;

    public RenderSource(CameraThread camera) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.camera = camera;
    }

    @Override
    public void handleMessage(Message msg) {
        CameraThread c = camera;
        if (c != null) {
            c.handleMessage(msg);
        }
    }

    /** The camera thread behind this handler, or null once released. */
    public Object getCamera() {
        return camera;
    }

    /** Same as getCamera. */
    public Thread getThread() {
        return camera;
    }

    /** Sets where the camera sends its preview. */
    public void setProvider(SourceProvider provider) {
        CameraThread c = camera;
        if (c != null) {
            c.setSourceProvider(provider);
        }
    }

    /** Drops every queued message and callback. */
    public void cancelPending() {
        removeCallbacksAndMessages(null);
    }

    public void release() {
        removeCallbacksAndMessages(null);
        camera = null;
    }

    /** The camera behind this handler; null after release. */
    public CameraThread getCameraDevice() {
        return camera;
    }

    // The calls below run on the camera thread, in the order they were made.

    public void setPreviewSize(final int width, final int height, final int mode) {
        post(() -> { CameraThread c = camera; if (c != null) c.configurePreviewSize(width, height, mode); });
    }

    public void setPictureSize(final int width, final int height, final int mode) {
        post(() -> { CameraThread c = camera; if (c != null) c.configurePictureSize(width, height, mode); });
    }

    public void switchCamera() {
        post(() -> { CameraThread c = camera; if (c != null) c.switchCamera(); });
    }

    public void switchCamera(final int cameraId) {
        post(() -> { CameraThread c = camera; if (c != null) c.openCamera(cameraId); });
    }

    /** Opens the current camera again with the sizes set above. */
    public void restartPreview() {
        post(() -> { CameraThread c = camera; if (c != null) c.reopenCamera(); });
    }
}
