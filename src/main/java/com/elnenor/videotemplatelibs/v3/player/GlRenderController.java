/*
 * Runs all EGL and renderer work on one dedicated looper thread, driven by messages that
 * synchronized public methods post. Surface lifecycle calls create and tear down the window
 * surface, and setRender swaps the SurfaceSink. Indexed data messages fill the current and next
 * PlayConfig slots, and each redraw passes the current slot to the sink before swapping buffers.
 * Commands that return the shared FrameBarrier let the caller wait until the render thread has
 * worked through the queue up to that command, because the render thread awaits the same barrier
 * when it handles it. After release the handler is gone, and each later call either returns at
 * once or yields a one-party barrier.
 */
package com.elnenor.videotemplatelibs.v3.player;

import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.elnenor.render.gl.EglCore;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.port.PlayConfig;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.Iterator;
import java.util.LinkedList;

public class GlRenderController {

    /**
     * Shared with the render handler, which awaits it on CHANGE_RENDER, ON_PAUSE, RENDER_FRAME and
     * RELEASE; one instance serves the whole lifetime and only its party count changes.
     */
    private final FrameBarrier frameBarrier = new FrameBarrier();

    /**
     * Both are set in the constructor and cleared only by release; a null handler is how each
     * method knows the controller is released.
     */
    private HandlerThread renderThread;
    private RenderHandler renderHandler;

    public GlRenderController() {
        renderThread = new HandlerThread("DecoderGLRender");
        renderThread.start();
        Looper looper = renderThread.getLooper();
        renderHandler = new RenderHandler(looper, frameBarrier);
    }

    private static void logRender(String message) {
        DebugLog.logWarning("FAP", message);
    }

    /**
     * Drops any still-queued message with the same what before posting, so a burst of calls
     * collapses to the newest one. SET_DATA carries its index in the upper bits of what, so only a
     * queued message for the same index is dropped.
     */
    private void replaceMessage(Message message) {
        renderHandler.removeMessages(message.what);
        renderHandler.sendMessage(message);
    }

    public synchronized FrameBarrier setRender(AVPluginPlayer.SurfaceSink render) {
        // Two parties while the render thread is alive (the caller plus the render thread) and one
        // after release, so a caller awaiting the returned barrier then passes straight through
        // instead of blocking with no one to meet.
        int barrierCnt = 1 + (renderHandler != null ? 1 : 0);
        frameBarrier.resetParties(barrierCnt);
        if (renderHandler != null) {
            Message msg = new Message();
            msg.what = Params.CHANGE_RENDER;
            msg.obj = render;
            replaceMessage(msg);
            // Queued after CHANGE_RENDER so the new sink draws the current data once it is
            // attached.
            updateFrame();
        }
        return frameBarrier;
    }

    public synchronized FrameBarrier pause() {
        int barrierCnt = 1 + (renderHandler != null ? 1 : 0);
        frameBarrier.resetParties(barrierCnt);
        if (renderHandler != null) {
            Message message = new Message();
            // The render thread does nothing for ON_PAUSE except meet the barrier, so awaiting it
            // tells the caller that every message queued before the pause has been handled.
            message.what = Params.ON_PAUSE;
            replaceMessage(message);
        }
        return frameBarrier;
    }

    public synchronized FrameBarrier renderFrame() {
        int barrierCnt = 1 + (renderHandler != null ? 1 : 0);
        frameBarrier.resetParties(barrierCnt);
        if (renderHandler != null) {
            Message message = new Message();
            // The same pure sync point as ON_PAUSE, but under its own what, so a pending pause and
            // a pending frame request do not replace each other.
            message.what = Params.RENDER_FRAME;
            replaceMessage(message);
        }
        return frameBarrier;
    }

    public synchronized FrameBarrier release() {
        int barrierCnt = 1 + (renderHandler != null ? 1 : 0);
        frameBarrier.resetParties(barrierCnt);
        if (renderHandler != null) {
            // Drops every queued message, including pending data and tasks, so RELEASE is the only
            // work left; it is sent directly because nothing remains to replace.
            renderHandler.removeCallbacksAndMessages(null);
            Message message = new Message();
            message.what = Params.RELEASE;
            renderHandler.sendMessage(message);
            // quitSafely still lets the already queued RELEASE run, tearing down EGL and meeting
            // the barrier, before the looper stops.
            renderThread.quitSafely();
            renderHandler = null;
            renderThread = null;
        }
        return frameBarrier;
    }

    public synchronized void updateFrame() {
        if (renderHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = Params.UPDATE_FRAME;
        replaceMessage(msg);
    }

    public synchronized void setRenderData(int index, PlayConfig renderData) {
        if (renderHandler == null) {
            return;
        }
        Message msg = new Message();
        // The index goes into the high 16 bits so that SET_DATA messages for different slots do
        // not replace each other, and handleMessage masks it back off: index 1 gives 6 | 65536 =
        // 65542, which masks back to 6. arg1 carries the index for the handler.
        msg.what = Params.SET_DATA | (index << 16);
        msg.obj = renderData;
        msg.arg1 = index;
        replaceMessage(msg);
    }

    public synchronized void onSurfaceChanged(int width, int height) {
        if (renderHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = Params.SURFACE_CHANGE;
        message.arg1 = width;
        message.arg2 = height;
        replaceMessage(message);
        // A redraw follows the resize so the sink draws the current data at the new size.
        updateFrame();
    }

    public synchronized void onSurfaceCreated(Object surface) {
        if (renderHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = Params.SURFACE_CREATE;
        message.obj = surface;
        replaceMessage(message);
    }

    public synchronized void onSurfaceDestroyed() {
        if (renderHandler == null) {
            return;
        }
        Message message = new Message();
        message.what = Params.SURFACE_DESTROY;
        replaceMessage(message);
    }

    private static class Params {

        public static final int SURFACE_CREATE = 1;
        public static final int SURFACE_CHANGE = 2;
        public static final int SURFACE_DESTROY = 3;
        public static final int CHANGE_RENDER = 9;
        public static final int SET_DATA = 6;
        public static final int UPDATE_DATA = 8;
        public static final int ON_PAUSE = 12;
        public static final int RENDER_FRAME = 11;
        public static final int UPDATE_FRAME = 10;
        public static final int RELEASE = 7;
        public static final int PENG_TASK = 20;
        public static final int SHOW_PREVIEW = 5;
    }

    /**
     * Owns all render-thread state; in this code every field is read and written only from
     * handleMessage and the helpers it calls on the looper thread, so none of it is locked.
     */
    private static class RenderHandler extends Handler {

        private AVPluginPlayer.SurfaceSink renderer;
        /**
         * Tasks that arrived before a sink and surface were ready; they are flushed in arrival
         * order once a size is known.
         */
        private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
        private int surfaceWidth;
        private int surfaceHeight;
        private EglCore eglHelper;
        /**
         * Slot 0 data, drawn on every redraw; nextData holds any other slot and only feeds the
         * background of currentData.
         */
        private PlayConfig currentData;
        private PlayConfig nextData;
        private final FrameBarrier barrier;
        private EGLSurface eglSurface;

        public RenderHandler(@NonNull Looper looper, FrameBarrier barrier) {
            super(looper);
            this.barrier = barrier;
        }

        /**
         * Links the two slots: a RenderData in slot 0 takes the current value of a RenderData in
         * the other slot as its bg, or null when that slot holds something else or nothing, so the
         * background is refreshed whenever either slot changes.
         */
        private void syncBackground() {
            if (currentData instanceof RenderData) {
                RenderData renderData = (RenderData) currentData;
                if (nextData instanceof RenderData) {
                    renderData.bg = ((RenderData) nextData).current;
                } else {
                    renderData.bg = null;
                }
            }
        }

        /**
         * Any failure here tears down whatever was built and leaves eglSurface null, which makes
         * every later drawing case skip until a new surface is created.
         */
        private void createSurface(Object surface) {
            try {
                eglHelper = new EglCore(null, 2);
                eglSurface = eglHelper.createWindowSurface(surface);
                eglHelper.makeCurrent(eglSurface);
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }

        private void destroy() {
            release();
        }

        /**
         * Releases the window surface before the core that owns it, then nulls both so the null
         * checks elsewhere treat the handler as unable to draw.
         */
        private void release() {
            try {
                if (eglHelper != null) {
                    if (eglSurface != null) {
                        eglHelper.releaseSurface(eglSurface);
                    }
                    eglHelper.release();
                }
                eglSurface = null;
                eglHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs each queued task on this thread and removes it after it has run, leaving the list
         * empty when all of them complete.
         */
        public void runPendingTasks() {
            logRender("gl runPendTask>");
            Iterator<Runnable> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                iterator.next().run();
                iterator.remove();
            }
        }

        @Override
        public void handleMessage(@androidx.annotation.NonNull Message msg) {
            // Strips the SET_DATA index from the high bits; other messages use only the low bits,
            // so they pass through unchanged.
            int what = msg.what & 0xFFFF;
            switch (what) {
                case Params.SURFACE_CHANGE:
                    // The size is stored even when nothing can draw, so that a later CHANGE_RENDER
                    // can hand it to a new sink.
                    surfaceWidth = msg.arg1;
                    surfaceHeight = msg.arg2;
                    logRender("gl: SURFACE_CHANGE: " + renderer + " > " + surfaceWidth + " " + surfaceHeight);
                    if (renderer == null || eglSurface == null) {
                        return;
                    }
                    renderer.onSizeChanged(msg.arg1, msg.arg2);
                    // Pending tasks run only after the sink knows its size.
                    runPendingTasks();
                    break;
                case Params.SURFACE_CREATE:
                    // The sink is attached here but not sized; sizing waits for SURFACE_CHANGE.
                    createSurface(msg.obj);
                    logRender("gl: SURFACE_CREATE: " + renderer);
                    if (renderer == null || eglSurface == null) {
                        return;
                    }
                    renderer.onAttach();
                    break;
                case Params.SURFACE_DESTROY:
                    logRender("gl: SURFACE_DESTROY: " + renderer);
                    // A zeroed size keeps CHANGE_RENDER from sizing a new sink against a surface
                    // that no longer exists; the sink reference itself is kept for the next
                    // SURFACE_CREATE.
                    surfaceWidth = 0;
                    surfaceHeight = 0;
                    if (renderer != null && eglSurface != null) {
                        renderer.onDetach();
                        renderer.onRelease();
                    }
                    destroy();
                    break;
                case Params.CHANGE_RENDER:
                    AVPluginPlayer.SurfaceSink newRender = (AVPluginPlayer.SurfaceSink) msg.obj;
                    // Only a different sink goes through detach, release and attach; passing the
                    // same sink again just flushes pending tasks when it can draw.
                    if (newRender != renderer) {
                        if (renderer != null && eglSurface != null) {
                            renderer.onDetach();
                            renderer.onRelease();
                        }
                        renderer = newRender;
                        logRender("gl: CHANGE_RENDER: " + renderer + " > " + eglSurface + " - " + surfaceWidth + " " + surfaceHeight);
                        if (renderer != null && eglSurface != null) {
                            renderer.onAttach();
                            // A size of 0 means there has been no SURFACE_CHANGE since the last
                            // create or destroy, so sizing and the task flush wait for one.
                            if (surfaceHeight != 0 && surfaceWidth != 0) {
                                renderer.onSizeChanged(surfaceWidth, surfaceHeight);
                                runPendingTasks();
                            }
                        }
                    } else {
                        if (renderer != null && eglSurface != null && surfaceHeight != 0 && surfaceWidth != 0) {
                            runPendingTasks();
                        }
                    }
                    // Reached on every path through this case, so a caller blocked on the returned
                    // barrier is always released.
                    barrier.awaitBarrier();
                    break;
                case Params.ON_PAUSE:
                    logRender("gl: ON_PAUSE");
                    barrier.awaitBarrier();
                    break;
                case Params.RENDER_FRAME:
                    barrier.awaitBarrier();
                    break;
                case Params.UPDATE_FRAME:
                    if (renderer == null || eglSurface == null) {
                        return;
                    }
                    // Without slot 0 data nothing is drawn, so the buffer is not swapped.
                    if (currentData != null) {
                        renderer.setSurface(currentData);
                        eglHelper.swapBuffers(eglSurface);
                    }
                    break;
                case Params.RELEASE:
                    logRender("gl: RELEASE");
                    surfaceWidth = 0;
                    surfaceHeight = 0;
                    if (renderer != null && eglSurface != null) {
                        renderer.onDetach();
                        renderer.onRelease();
                    }
                    destroy();
                    // Met after EGL is torn down, so a caller awaiting release knows the context
                    // is gone.
                    barrier.awaitBarrier();
                    break;
                case Params.UPDATE_DATA:
                    // Data that arrives before a sink and surface exist is dropped, not stored.
                    if (renderer == null || eglSurface == null) {
                        return;
                    }
                    PlayConfig renderData = (PlayConfig) msg.obj;
                    // Stores without drawing: index 0 fills currentData and any other index fills
                    // nextData.
                    if (msg.arg1 == 0) {
                        currentData = renderData;
                    } else {
                        nextData = renderData;
                    }
                    syncBackground();
                    break;
                case Params.SET_DATA:
                    if (renderer == null || eglSurface == null) {
                        return;
                    }
                    PlayConfig renderData1 = (PlayConfig) msg.obj;
                    if (msg.arg1 == 0) {
                        currentData = renderData1;
                    } else {
                        nextData = renderData1;
                    }
                    syncBackground();
                    // Unlike UPDATE_DATA, this redraws at once with slot 0 data, even when only
                    // the next slot changed.
                    renderer.setSurface(this.currentData);
                    eglHelper.swapBuffers(eglSurface);
                    break;
                // SHOW_PREVIEW is handled the same way as a pending task
                case Params.SHOW_PREVIEW:
                case Params.PENG_TASK:
                    Runnable task = (Runnable) msg.obj;
                    // Tasks are deferred until a sink and surface exist; otherwise they run right
                    // away on this thread.
                    if (renderer == null || eglSurface == null) {
                        pendingTasks.add(task);
                    } else {
                        if (task != null) {
                            task.run();
                        }
                    }
                    break;
            }
        }
    }
}
