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
}
