package app.camera.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.media.camera.callback.ValueCallback;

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

    // Page state the camera page hands over; the camera thread reads what it needs on its turn.
    private int state;
    private int zoom;
    private boolean orientationEnabled = true;
    private boolean mirrorEnabled;
    private boolean flipEnabled;
    private final java.util.HashMap<String, Boolean> flags = new java.util.HashMap<>();
    private String text;

    /** Reports the picture rotation of the open camera once it is known. */
    public void setDegreeListener(final ValueCallback<Integer> listener) {
        post(() -> { CameraThread c = camera; if (c != null && listener != null) listener.onValue(c.getPictureRotation()); });
    }

    /** Focus and metering at a view point; scale maps view to preview coordinates. */
    public void focusAt(final float x, final float y, final float exposureX, final float exposureY, final float scale) {
        post(() -> { CameraThread c = camera; if (c != null) c.setFocusPoint(x, y, exposureX, exposureY, scale); });
    }

    /** Lens patch mode: 1 once the patch steps are done, 0 while capturing or fast capturing. */
    public void setPatchMode(int mode) { this.patchMode = mode; }
    public int getPatchMode() { return patchMode; }
    private int patchMode;

    public void setState(int state) { this.state = state; }
    public int getState() { return state; }
    public void setZoom(int zoom) { this.zoom = zoom; }
    public int getZoom() { return zoom; }
    public void setOrientationEnabled(boolean enabled) { orientationEnabled = enabled; }
    public boolean isOrientationEnabled() { return orientationEnabled; }
    public void setMirrorEnabled(boolean enabled) { mirrorEnabled = enabled; }
    public boolean isMirrorEnabled() { return mirrorEnabled; }
    public void setFlipEnabled(boolean enabled) { flipEnabled = enabled; }
    public boolean isFlipEnabled() { return flipEnabled; }
    public void setFlag(String tag, boolean enable) { flags.put(tag, enable); }
    public boolean getFlag(String tag) { Boolean b = flags.get(tag); return b != null && b; }
    public void sendText(String text) { this.text = text; }
    public String getText() { return text; }
}
