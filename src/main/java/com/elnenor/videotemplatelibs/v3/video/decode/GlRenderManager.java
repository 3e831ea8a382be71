/*
 * Runs GL work on one dedicated HandlerThread, which holds an EGL context built from the
 * EGLContext the caller passes in and kept current on a 1x1 pbuffer surface. Each public call
 * posts its work to that thread and blocks the caller until the work has finished, using
 * postAndWait and the taskDone monitor. Texture listeners are keyed by path. They create their
 * textures when EGL comes up, or at once if it is already up when they register, and they release
 * them on removal or on stopRender. The expected order is construct, startEgl, add or remove
 * listeners, then stopRender or quit; quit also stops the TimeoutWatcher that the constructor
 * started.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.elnenor.render.gl.EglCore;

import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.v3.video.decode.texture.TextureLifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class GlRenderManager {
    private EGLSurface eglSurface;
    private EglCore eglHelper;
    /**
     * Shared flag and monitor that pass completion from the render thread back to postAndWait; it
     * is reset to false after every wait.
     */
    private final AtomicBoolean taskDone = new AtomicBoolean(false);
    private HandlerThread renderThread;
    private Handler renderHandler;
    /**
     * True only between a successful initEgl and releaseAll; callers read it from their own
     * threads, hence the atomic.
     */
    private final AtomicBoolean renderReady = new AtomicBoolean(false);
    /**
     * One listener per path. The render thread walks this map inside initEgl and releaseAll while
     * the posting caller is blocked and holds this object's monitor.
     */
    private final HashMap<String, TextureLifecycle> listeners = new HashMap<String, TextureLifecycle>();
    private TimeoutWatcher helper = new TimeoutWatcher();;

    public GlRenderManager() {
        if (renderThread == null) {
            renderThread = new HandlerThread("DecoderGLRender");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
        helper.start();
    }

    /**
     * Runs on the render thread; a listener registered before EGL is ready gets its textures later
     * from initEgl instead.
     */
    private void notifyReady(TextureLifecycle listener) {
        if (renderReady.get()) {
            listener.createTextures();
        }
    }

    private void notifyRelease(TextureLifecycle listener) {
        if (renderReady.get()) {
            listener.releaseTextures();
        }
    }

    /**
     * Runs on the render thread and does nothing without a context or when EGL is already up. The
     * pbuffer gives the thread a current context without a window. On failure, any EGL objects
     * already made are torn down and renderReady stays false, so startEgl can be tried again.
     */
    private void initEgl(AtomicReference<EGLContext> context) {
        if (context.get() == null) {
            return;
        }
        if (renderReady.get()) {
            return;
        }
        try {
            eglHelper = new EglCore(context.get(), 2);
            eglSurface = eglHelper.createPbufferSurface(1, 1);
            eglHelper.makeCurrent(eglSurface);
            renderReady.set(true);
            for (Map.Entry<String, TextureLifecycle> entry : listeners.entrySet()) {
                entry.getValue().createTextures();
            }
        } catch (Exception e) {
            e.printStackTrace();
            renderReady.set(false);
            releaseEgl();
        }
    }

    /**
     * Listeners free their textures first, while the context is still current, and only then is
     * EGL destroyed.
     */
    private void releaseAll() {
        if (!renderReady.get()) {
            return;
        }
        for (Map.Entry<String, TextureLifecycle> entry : listeners.entrySet()) {
            entry.getValue().releaseTextures();
        }
        if (renderReady.get()) {
            releaseEgl();
            renderReady.set(false);
        }
    }

    /**
     * The flag is set and notify is sent inside the monitor, so the waiter in postAndWait cannot
     * miss the signal between its check and its wait.
     */
    private void runTask(Runnable task) {
        if (task != null) {
            task.run();
        }
        synchronized (taskDone) {
            taskDone.set(true);
            taskDone.notify();
        }
    }

    private void releaseEgl() {
        try {
            if (eglSurface != null && eglHelper != null) {
                eglHelper.destroySurface(eglSurface);
            }
            if (eglHelper != null) {
                eglHelper.release();
            }
            eglSurface = null;
            eglHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second listener for the same path is logged and ignored, and the first one is kept. If EGL
     * is ready, the new listener's textures exist before this returns.
     */
    public synchronized  void addListener(String path, TextureLifecycle listener) {
        if (listener == null) {
            return;
        }
        if (listeners.get(path) != null) {
            DebugLog.logVerbose("Error 重复设置监听器");
            return;
        }
        listeners.put(path, listener);
        if (renderHandler != null && renderReady.get()) {
            System.currentTimeMillis();
            postAndWait(() -> {
                notifyReady(listener);
            });
        }
    }
    public TimeoutWatcher getHelper() {
        return helper;
    }
    /**
     * Pending messages are dropped, then stopRender runs while renderHandler is still set, because
     * it needs the handler. After this, every posting call returns at once without running
     * anything.
     */
    public synchronized void quit() {
        if (renderHandler == null) {
            return;
        }
        renderHandler.removeCallbacksAndMessages(null);
        stopRender();
        renderThread.quitSafely();
        synchronized (listeners) {
            listeners.clear();
        }
        renderHandler = null;
        renderThread = null;
        helper.stop();
    }

    /**
     * Removing an unknown path does nothing; otherwise the listener's textures are released on the
     * render thread before this returns.
     */
    public synchronized  void removeListener(String path) {
        TextureLifecycle listener = listeners.remove(path);
        if (renderHandler != null && renderReady.get() && (listener != null)) {
            postAndWait(() -> {
                notifyRelease(listener);
            });
        }
    }

    /**
     * Blocks until initEgl has run; it has no effect once EGL is ready or after quit.
     */
    public synchronized  void startEgl(@NonNull AtomicReference<EGLContext> context) {
        if (renderHandler != null && !renderReady.get()) {
            postAndWait(()-> {
                initEgl(context);
            });
        }
    }

    public synchronized  void stopRender() {
        if (renderHandler != null && renderReady.get()) {
            postAndWait(()-> {
                releaseAll();
            });
        }
    }

    // Runs the task on the render thread and blocks until it has finished.
    public synchronized  void postAndWait(Runnable task) {
        // Must not be called from the render thread itself: the posted task would queue behind
        // this blocked call and never run. Being synchronized keeps only one task in flight, which
        // the single shared taskDone flag relies on.
        if (renderHandler == null) {
            return;
        }
        renderHandler.post(() -> {
            runTask(task);
        });
        synchronized (taskDone) {
            boolean interrupted = false;
            // The loop guards against spurious wakeups; an interrupt does not end the wait, but
            // the interrupt status is restored afterwards.
            while (!taskDone.get()) {
                try {
                    taskDone.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            }
            taskDone.set(false);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
