/*
 * SurfaceView that renders on a thread of its own: GLThread owns an EGL context and window surface
 * and calls the attached Renderer to create, resize and draw. The view's SurfaceHolder callbacks
 * set flags on that thread and block until it has reacted. Both sides wait and notify on the
 * single process-wide threadManager monitor. setRenderer must be called once before the surface
 * exists. Detaching stops the thread, and reattaching starts a fresh one with the previous render
 * mode.
 */
package com.elnenor.videotemplatelibs.rhythm.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import core.media.render.gl.egl.EglCore;
import core.media.render.gl.egl.EglSurface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyRendererView extends SurfaceView implements SurfaceHolder.Callback2 {

    /**
     * The thread holds the view only through this weak reference, so the thread alone does not
     * keep the view reachable. Renderer callbacks are skipped once the reference has been cleared.
     */
    private final WeakReference<MyRendererView> selfRef = new WeakReference<>(this);

    private GLThread glThread;

    private Renderer renderer;

    /**
     * Set on detach so that onAttachedToWindow knows the old thread was stopped and a new one is
     * needed.
     */
    private boolean wasDetached;

    /**
     * Read by the GL thread when a pause begins, to decide whether the EGL context is released
     * along with the surface.
     */
    private boolean preserveEglContextOnPause;

    public MyRendererView(Context context) {
        super(context);
        registerSurfaceCallback();
    }

    /**
     * A view supports only one setRenderer call; a second call would start a second thread on the
     * same surface.
     */
    private void checkNotStarted() {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    private void registerSurfaceCallback() {
        getHolder().addCallback(this);
    }

    /**
     * Last-resort stop of the thread if the view is collected while the thread still runs.
     * requestExitAndWait blocks the finalizer until run() has marked the thread exited.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (glThread != null) {
                glThread.requestExitAndWait();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * 在pause时是否保留EGL上下文，默认为false
     */
    public boolean getPreserveEGLContextOnPause() {
        return preserveEglContextOnPause;
    }
    /**
     * Valid only after setRenderer; before that glThread is null.
     */
    public int getRenderMode(){
        return glThread.getRenderMode2();
    }

    /**
     * A renderer is required because setRenderer created the first thread. Without a prior detach
     * the existing thread is still running and nothing is restarted. Mode 1 is the new thread's
     * default, so only a different stored mode is copied over.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wasDetached && (renderer != null)) {
            // 1：持续渲染
            int renderMode = 1;
            GLThread thread = glThread;
            if (thread != null) {
                renderMode = thread.getRenderMode2();
            }
            glThread = new GLThread(selfRef);
            if (renderMode != 1) {
                glThread.setRenderMode2(renderMode);
            }
            glThread.start();
        }
        wasDetached = false;
    }

    /**
     * Blocks until the GL thread has released its EGL resources and exited, and only then runs the
     * view's own detach handling.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            glThread.requestExitAndWait();
        }
        wasDetached = true;
        super.onDetachedFromWindow();
    }

    /**
     * 设置在pause时是否保留EGL上下文，默认false
     */
    public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
        preserveEglContextOnPause = preserveOnPause;
    }

    /**
     * Requires setRenderer first, and the value must be 0 or 1.
     */
    public void setRenderMode(int renderMode) {
        glThread.setRenderMode2(renderMode);
    }

    /**
     * Starts the thread at once. It then sleeps until a surface with a non-zero size arrives.
     */
    public void setRenderer(Renderer renderer) {
        checkNotStarted();
        this.renderer = renderer;
        glThread = new GLThread(selfRef);
        glThread.start();
    }

    /**
     * Blocks the caller until the GL thread has drawn a frame at the new size or can no longer
     * draw.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        glThread.setSize(w, h);
    }

    /**
     * Blocks while the thread re-creates its EGL surface after an earlier release.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        glThread.notifySurfaceCreated();
    }

    /**
     * Blocks until the thread has destroyed its EGL surface, so the Surface is not used after this
     * callback returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        glThread.notifySurfaceDestroyed();
    }

    /**
     * The callback is handed to the thread as the pending finish action. It runs after the next
     * drawn frame, or right away if the thread cannot draw.
     */
    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
        GLThread thread = glThread;
        if (thread != null) {
            thread.queueEvent(drawingFinished);
        }
    }

    @Override
    @Deprecated
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    /**
     * Carries no state of its own: its single instance is the monitor that guards all GLThread
     * flags and that every waiter sleeps on.
     */
    private static class GLThreadManager {

        /**
         * Calls notifyAll without synchronizing, so the caller must already hold this monitor. The
         * calls from guardedRun and finishEglContext all run inside synchronized(threadManager)
         * blocks.
         */
        public void notifyStateChanged(GLThread thread) {
            notifyAll();
        }

        /**
         * Last step of every thread run. Setting exited releases any caller looping in setSize,
         * requestExitAndWait or the surface notifications.
         */
        public synchronized void threadExiting(GLThread thread) {
            thread.exited = true;
            notifyAll();
        }
    }

    /**
     * Static, so the threads of all instances share one lock. A notifyAll wakes every waiter, and
     * each one rechecks its own condition.
     */
    private static final GLThreadManager threadManager = new GLThreadManager();

    static class GLThread extends Thread {
        /**
         * These flags are exchanged between the UI thread and the GL thread. Apart from the reset
         * at the start of guardedRun, they are changed under threadManager.
         */
        private boolean exitRequested;
        private boolean hasEglContext;
        private boolean hasEglSurface;
        private boolean hasSurface;
        private boolean surfaceCreatedAck;
        private boolean surfaceReleased;
        private boolean exited;
        private boolean paused;
        private boolean releaseRequested;

        private ArrayList<Runnable> eventQueue = new ArrayList<>();
        private boolean pauseRequested;
        private boolean surfaceLost;
        /**
         * Starts true so that the first drawable pass hands the initial size to the renderer.
         */
        private boolean sizeChanged = true;
        private Runnable pendingRunnable = null;
        private boolean drawFinished;

        private int width = 0;
        private int height = 0;
        /**
         * Starts true so that at least one frame is drawn even when the render mode is 0.
         */
        private boolean needsRedraw = true;
        /**
         * 1 draws continuously; 0 draws only after setSize or queueEvent has set needsRedraw.
         */
        private int renderMode = 1;
        private boolean renderRequested = false;

        private EglCore eglCore;
        private EglSurface eglSurface;
        private WeakReference<MyRendererView> viewRef;

        /**
         * Priority 8 is above Thread.NORM_PRIORITY (5), which favours the render loop.
         */
        GLThread(WeakReference<MyRendererView> viewRef) {
            this.viewRef = viewRef;
            setPriority(8);
        }

        /**
         * Main loop. Each pass holds threadManager only to update flags and decide what to do, and
         * waits while there is nothing to do. The chosen work (surface creation, renderer
         * callbacks, drawing) then runs outside the lock, so UI threads can post changes
         * meanwhile. Local flags carry decisions from the locked part to the unlocked part. The
         * local sizeChanged means onSurfaceChanged must be called; this.sizeChanged means setSize
         * supplied a new size.
         */
        private void guardedRun() throws InterruptedException {
            eglCore = new EglCore();
            eglSurface = new EglSurface(eglCore);

            hasEglContext = false;
            hasEglSurface = false;
            renderRequested = false;

            boolean lostEglContext = false;
            boolean doRenderNotification = false;
            boolean askedToReleaseEglContext = false;
            Runnable finishDrawingRunnable = null;

            boolean createEglContext = false;
            boolean createEglSurface = false;
            boolean sizeChanged = false;
            boolean wantRenderNotification = false;

            int w = 0;
            int h = 0;
            Runnable event = null;

            try {
                while (true) {
                    synchronized (threadManager) {
                        while (true) {
                            // Checked first on every wake-up so that a stop request wins over
                            // pending work. The finally block below then frees the EGL resources.
                            if (exitRequested) {
                                return;
                            }

                            // A queued event is taken on its own and run outside the lock, and the
                            // loop then starts over before any drawing.
                            if (!eventQueue.isEmpty()) {
                                event = eventQueue.remove(0);
                                break;
                            }

                            boolean pausing = false;

                            // pausing is true only on the pass where the thread switches into the
                            // paused state, so the teardown below happens once per pause.
                            if (paused != pauseRequested) {
                                pausing = pauseRequested;
                                paused = pauseRequested;
                                threadManager.notifyAll();
                            }

                            // 释放egl context资源
                            if (releaseRequested) {
                                destroyEglSurface();
                                finishEglContext();
                                releaseRequested = false;
                                askedToReleaseEglContext = true;
                            }

                            // egl context丢失后重新创建
                            if (lostEglContext) {
                                destroyEglSurface();
                                finishEglContext();
                                lostEglContext = false;
                            }

                            // 如果暂停，丢弃egl surface
                            if (pausing && hasEglSurface) {
                                destroyEglSurface();
                            }

                            // 丢弃egl context
                            if (pausing && hasEglContext) {
                                MyRendererView view = viewRef.get();
                                boolean preserveEglContext = view != null && view.preserveEglContextOnPause;
                                if (!preserveEglContext) {
                                    finishEglContext();
                                }
                            }

                            // The window surface is gone. The EGL surface on it is destroyed once,
                            // surfaceReleased lets notifySurfaceDestroyed return, and surfaceLost
                            // is cleared so that a later surface can be tried again.
                            if (!hasSurface && !surfaceReleased) {
                                if (hasEglSurface) {
                                    destroyEglSurface();
                                }
                                surfaceReleased = true;
                                surfaceLost = false;
                                threadManager.notifyAll();
                            }

                            // A new surface arrived after a release; clearing the flag resets the
                            // state that notifySurfaceCreated checks.
                            if (hasSurface && surfaceReleased) {
                                surfaceReleased = false;
                                threadManager.notifyAll();
                            }

                            // 上一帧已绘制完成，通知等待的线程
                            if (doRenderNotification) {
                                renderRequested = false;
                                drawFinished = true;
                                threadManager.notifyAll();
                                doRenderNotification = false;
                            }

                            // Only the latest pending callback is kept. It is moved out here so it
                            // runs after the frame drawn on this pass.
                            if (pendingRunnable != null) {
                                finishDrawingRunnable = pendingRunnable;
                                pendingRunnable = null;
                            }

                            // Drawing needs first a context and then an EGL surface. Both are
                            // created lazily here, and the surface itself is made outside the
                            // lock.
                            if (readyToDraw2()) {
                                if (!hasEglContext) {
                                    // Skips one context creation right after an explicit release;
                                    // the thread then waits for the next change before creating
                                    // it.
                                    if (askedToReleaseEglContext) {
                                        askedToReleaseEglContext = false;
                                    } else {
                                        // A failed init wakes the waiters and rethrows, which ends
                                        // the thread. run() then marks the thread exited so that
                                        // blocked UI callers return.
                                        try {
                                            MyRendererView view = viewRef.get();
                                            // 初始化EGLContext
                                            eglCore.init(view.getContext(), 8, 8, 8, 8, 0, 0, false);
                                            eglCore.makeCurrent(null);
                                        } catch (RuntimeException t) {
                                            threadManager.notifyStateChanged(this);
                                            throw t;
                                        }
                                        hasEglContext = true;
                                        threadManager.notifyAll();
                                        createEglContext = true;
                                    }
                                }

                                // Only the flag is set here. createEglSurface makes the real
                                // surface outside the lock, and sizeChanged makes sure the
                                // renderer is told the size.
                                if (hasEglContext && !hasEglSurface) {
                                    hasEglSurface = true;
                                    createEglSurface = true;
                                    sizeChanged = true;
                                }

                                if (hasEglSurface) {
                                    // A size from setSize is copied into w and h. renderRequested
                                    // makes this frame end with a drawFinished notification.
                                    if (this.sizeChanged) {
                                        w = width;
                                        h = height;
                                        renderRequested = true;
                                        this.sizeChanged = false;
                                        createEglSurface = true;
                                        sizeChanged = true;
                                    }
                                    needsRedraw = false;
                                    threadManager.notifyAll();
                                    if (renderRequested) {
                                        wantRenderNotification = true;
                                    }
                                    // Leaves the wait loop to draw one frame.
                                    break;
                                }
                            } else {
                                // The thread cannot draw, so a waiting redraw callback is run now
                                // instead of being held for a frame that may never come.
                                if (finishDrawingRunnable != null) {
                                    Log.w("MyRenderView", "Warning, !readyToDraw() but waiting for " +
                                            "draw finished! Early reporting draw finished.");
                                    // 无法绘制时提前执行绘制完成的回调
                                    finishDrawingRunnable.run();
                                    finishDrawingRunnable = null;
                                }
                            }
                            // 等待条件改变
                            threadManager.wait();
                        }
                    }

                    // 执行Queue中的任务
                    if (event != null) {
                        event.run();
                        event = null;
                        continue;
                    }

                    // On failure surfaceLost blocks further drawing until the window surface is
                    // destroyed and created again. surfaceCreatedAck is set in either case so that
                    // notifySurfaceCreated does not hang.
                    if (createEglSurface) {
                        MyRendererView view = viewRef.get();
                        if (!eglSurface.createSurface(view.getHolder().getSurface())) {
                            // 创建EGL surface失败
                            synchronized (threadManager) {
                                surfaceCreatedAck = true;
                                surfaceLost = true;
                                threadManager.notifyAll();
                            }
                            continue;
                        }
                        eglSurface.makeCurrent();
                        synchronized (threadManager) {
                            surfaceCreatedAck = true;
                            threadManager.notifyAll();
                            createEglSurface = false;
                        }
                    }

                    // Renderer callbacks run after the surface is current and in the order
                    // created, changed, draw, so the GL calls inside them have a target.
                    if (createEglContext) {
                        MyRendererView view = viewRef.get();
                        if (view != null) {
                            view.renderer.onSurfaceCreated();
                        }
                        createEglContext = false;
                    }

                    if (sizeChanged) {
                        MyRendererView view = viewRef.get();
                        if (view != null) {
                            view.renderer.onSurfaceChanged(w, h);
                        }
                        sizeChanged = false;
                    }

                    {
                        // Every pass that reaches this point draws one frame, and the redraw
                        // callback runs only after it.
                        MyRendererView view = viewRef.get();
                        if (view != null) {
                            // 显示帧数据
                            view.renderer.onDrawFrame();
                            if (finishDrawingRunnable != null) {
                                // 当一帧的绘制完成后执行runnable
                                finishDrawingRunnable.run();
                                finishDrawingRunnable = null;
                            }
                        }
                    }
                    // EGL_CONTEXT_LOST triggers a full teardown of surface and context on the next
                    // pass. Any other error marks the surface lost, which stops drawing until a
                    // new window surface arrives.
                    int swapError = eglSurface.getError();
                    switch (swapError) {
                        case EGL14.EGL_SUCCESS:
                            break;
                        case EGL14.EGL_CONTEXT_LOST:
                            lostEglContext = true;
                            break;
                        default:
                            // 其他错误也意味着当前的EGLSurface不可用
                            synchronized (threadManager) {
                                surfaceLost = true;
                                threadManager.notifyAll();
                            }
                            break;
                    }

                    // Deferred to the top of the next pass, where drawFinished is set under the
                    // lock.
                    if (wantRenderNotification) {
                        doRenderNotification = true;
                        wantRenderNotification = false;
                    }
                }
            } finally {
                // 释放egl资源
                synchronized (threadManager) {
                    destroyEglSurface();
                    finishEglContext();
                }
            }
        }

        /**
         * Does nothing when no context exists, so repeating the teardown steps above is harmless.
         */
        private void finishEglContext() {
            if (hasEglContext) {
                eglCore.release();
                hasEglContext = false;
                threadManager.notifyStateChanged(this);
            }
        }

        /**
         * Example: in mode 0, after one frame needsRedraw is false and this returns false, so the
         * thread sleeps until setSize or queueEvent sets it again. In mode 1 it stays true while
         * the surface is usable and its size is non-zero.
         */
        private boolean readyToDraw2() {
            return (!paused) && hasSurface && (!surfaceLost)
                    && (width > 0) && (height > 0)
                    && (needsRedraw || (renderMode == 1));
        }

        private void destroyEglSurface() {
            if (hasEglSurface) {
                hasEglSurface = false;
                eglSurface.destroySurface();
            }
        }

        /**
         * 当前是否可以绘制
         */
        public boolean canDraw() {
            return hasEglContext
                    && hasEglSurface && readyToDraw2();
        }

        /**
         * 获取渲染模式
         *
         * @return 渲染模式
         */
        public int getRenderMode2() {
            synchronized (threadManager) {
                return renderMode;
            }
        }

        /**
         * 设置尺寸
         */
        public void setSize(int width, int height) {
            synchronized (threadManager) {
                this.width = width;
                this.height = height;
                sizeChanged = true;
                needsRedraw = true;
                drawFinished = false;
                if (Thread.currentThread() == this) {
                    return;
                }

                threadManager.notifyAll();

                // 等待GLThread以新的尺寸绘制完成
                while (!exited && !paused && !drawFinished && canDraw()) {
                    try {
                        threadManager.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * 停止GLThread并等待被销毁
         */
        public void requestExitAndWait() {
            synchronized (threadManager) {
                exitRequested = true;
                threadManager.notifyAll();
                while (!exited) {
                    try {
                        threadManager.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * 请求重绘，并在下一帧绘制完成后执行任务
         */
        public void queueEvent(Runnable r) {
            synchronized (threadManager) {
                if (Thread.currentThread() == this) {
                    return;
                }

                renderRequested = true;
                needsRedraw = true;
                drawFinished = false;

                pendingRunnable = r;
                threadManager.notifyAll();
            }
        }

        /**
         * 设置渲染模式
         */
        public void setRenderMode2(int renderMode) {
            if ((renderMode < 0) || (renderMode > 1)) {
                throw new IllegalArgumentException("renderMode");
            }
            synchronized (threadManager) {
                this.renderMode = renderMode;
                threadManager.notifyAll();
            }
        }

        /**
         * Waits only when the previous surface was released. It returns once the thread has tried
         * to create an EGL surface on the new surface, or has exited.
         */
        public void notifySurfaceCreated() {
            synchronized (threadManager) {
                hasSurface = true;
                surfaceCreatedAck = false;
                threadManager.notifyAll();
                while (((surfaceReleased)) && (!surfaceCreatedAck) && (!exited)) {
                    try {
                        threadManager.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * Waits until the GL thread has released its EGL surface or has exited.
         */
        public void notifySurfaceDestroyed() {
            synchronized (threadManager) {
                hasSurface = false;
                threadManager.notifyAll();
                while ((!surfaceReleased) && (!exited)) {
                    try {
                        threadManager.wait();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * An interrupt ends the loop without an error. The finally block always marks the thread
         * exited, which releases blocked callers.
         */
        @Override
        public void run() {
            setName("GLThread " + getId());
            try {
                guardedRun();
            } catch (InterruptedException e) {
            } finally {
                threadManager.threadExiting(this);
            }
        }
    }

    /**
     * All three methods are called on the GL thread with the EGL surface current.
     */
    public interface Renderer {

        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

    }

}
