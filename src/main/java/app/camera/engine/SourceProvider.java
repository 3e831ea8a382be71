package app.camera.engine;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * 预览输出目标：一个 SurfaceTexture 或 SurfaceHolder。相机预览输出到这里，渲染线程也用它建窗口表面
 */
public class SourceProvider<T> {
    private T source;

    public SourceProvider(T source) {
        this.source = source;
    }

    /** The window the primary EGL surface is made from. */
    public Object getPrimarySource() {
        return source;
    }

    /** The window for a second EGL surface; the same one here. */
    public Object getSecondarySource() {
        return source;
    }

    public SurfaceHolder getSurfaceHolder() {
        return source instanceof SurfaceHolder ? (SurfaceHolder) source : null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return source instanceof SurfaceTexture ? (SurfaceTexture) source : null;
    }

    /** The camera thread is quitting; finalQuit is true when it will not start again. */
    public void onQuit(boolean finalQuit) {
        if (finalQuit) {
            release();
        }
    }

    public void release() {
        source = null;
    }
}
