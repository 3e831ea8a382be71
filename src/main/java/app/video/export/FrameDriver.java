/*
 * Wraps a FrameSource and an EGL window surface built on the encoder's input Surface. start must
 * run before renderAt, because renderAt draws through the surface that start makes current. stop
 * releases that surface before its EGL core. Calls meant for the source are skipped when the
 * source is null.
 */
package app.video.export;

import android.view.Surface;

import com.elnenor.render.gl.EglCore;
import com.elnenor.render.gl.WindowSurface;

/**
 * 驱动frame source
 */
public class FrameDriver {
    private FrameSource source;
    private EglCore muxer;
    private WindowSurface renderer;

    public FrameDriver(FrameSource src) {
        source = src;
    }

    public void start(Surface surface) {
        muxer = new EglCore(null, 3);
        renderer = new WindowSurface(muxer, surface, false);
        renderer.makeCurrent();
    }

    public FrameInfo2 nextFrame() {
        return source != null ? source.nextFrame() : null;
    }

    public void setSize(int width, int height) {
        if (source != null) {
            source.setSize(width, height);
        }
    }

    public void prepare() {
        if (source != null) {
            source.prepare();
        }
    }

    public void release() {
        if (source != null) {
            source.release();
        }
    }

    /**
     * 渲染指定帧
     */
    public boolean renderAt(long timeMs) {
        // VideoExporter passes timeSec times 1000, so a frame at timeSec 2 is stamped 2,000,000
        // here.
        renderer.setPresentationTime(timeMs * 1000);
        return renderer.swapBuffers();
    }

    public void stop() {
        if (renderer != null) {
            renderer.release();
        }
        if (muxer != null) {
            muxer.release();
        }
    }
}
