/*
 * Runs a dedicated looper thread that owns an EGL context and a window surface, and drives the
 * attached surface sink from that thread. Callers on other threads use the outer methods, which
 * mostly just post messages to RenderHandler. All EGL, sink and listener work then runs in
 * handleMessage on this thread, in queue order. getHandler blocks until run has created the
 * handler, so the thread must be started before anything depends on it. Surface messages create
 * and release the window surface, seek messages make the current sink render a PlayConfig and swap
 * buffers, and the stop message tears everything down and quits the looper.
 */
package com.elnenor.videotemplatelibs.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.elnenor.render.gl.EglCore;
import com.elnenor.render.gl.WindowSurface;

import com.elnenor.videotemplatelibs.player.port.LifecycleProvider;
import com.elnenor.videotemplatelibs.player.port.PlayConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RenderThread extends Thread {
    /**
     * Read on the render thread when a renderer is created with no attached sink; volatile so that
     * clearing it in releaseReferences is visible across threads.
     */
    private volatile AVPluginPlayer player;
    /**
     * Set true only after the looper returns; every posting method checks it so nothing is sent
     * once the loop has ended.
     */
    private volatile boolean finished;
    /**
     * Applied in run after the looper is prepared; it is always the default priority here.
     */
    private int priority;
    /**
     * Created inside run on the render thread and published under this object's monitor;
     * getHandler waits on that monitor until it is set.
     */
    private RenderHandler handler;
    private volatile LifeListener lifeListener;
    private volatile ReconnectListener reconnectListener;

    public interface LifeListener {
        void onResume();

        void onPause();

        void onDestroy();
    }

    public interface ReconnectListener {
        void onReconnect();
    }

    /**
     * Payload for message codes 13 and 15: the callback runs first, then a seek to seekTarget, and
     * both are deferred until a surface has been set.
     */
    public static class PendingTask {
        public PlayConfig seekTarget;
        public Runnable callback;
    }

    RenderThread(AVPluginPlayer player) {
        super("Render Thread");
        this.player = player;
        priority = Process.THREAD_PRIORITY_DEFAULT;
    }

    /**
     * Posted rather than applied directly so the repeat flag and any queued seek are cleared on
     * the render thread, in order with other messages.
     */
    void cancelPendingSeek() {
        if (!finished) {
            Message msg = Message.obtain(handler, RenderHandler.MSG_CANCEL_SEEK);
            msg.sendToTarget();
        }
    }

    /**
     * Waits in a loop until run assigns the handler and calls notifyAll; an interrupt is only
     * printed and waiting resumes, so this returns only once the handler exists.
     */
    @NonNull
    Handler getHandler() {
        synchronized (this) {
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return handler;
    }

    public void notifyPrepared() {
        if (!finished) {
            // Removing any queued copy first keeps at most one prepared message waiting, so a
            // burst of calls notifies the sink once.
            handler.removeMessages(RenderHandler.MSG_PLAYER_PREPARED);
            handler.sendEmptyMessage(RenderHandler.MSG_PLAYER_PREPARED);
        }
    }

    public void pauseRendering() {
        if (!finished) {
            // Same coalescing as notifyPrepared: only the latest pause request stays queued.
            handler.removeMessages(RenderHandler.MSG_PAUSE);
            Message msg = Message.obtain(handler, RenderHandler.MSG_PAUSE);
            msg.sendToTarget();
        }
    }

    public void resumeWithSurface(Object surface, int width, int height) {
        if (!finished) {
            handler.removeMessages(RenderHandler.MSG_RESUME);
            // Width and height travel in arg1 and arg2, the surface in obj; the handler only
            // builds a renderer when obj is non-null and both sizes are positive.
            Message msg = Message.obtain(handler, RenderHandler.MSG_RESUME, width, height, surface);
            msg.sendToTarget();
        }
    }

    public void updateSize(int w, int h, PlayConfig seekTarget) {
        if (!finished) {
            // Not coalesced: every size change is queued and applied in order, and its seekTarget
            // is used only if the size update decides to seek.
            Message msg = Message.obtain(handler, RenderHandler.MSG_VIEW_ADJUSTED, w, h, seekTarget);
            msg.sendToTarget();
        }
    }

    public void setSurface(Object obj) {
        if (!finished) {
            Message msg = Message.obtain(handler, RenderHandler.MSG_SET_SURFACE, obj);
            msg.sendToTarget();
        }
    }

    void releaseSurface() {
        if (!finished) {
            Message msg = Message.obtain(handler, RenderHandler.MSG_RELEASE_SURFACE);
            msg.sendToTarget();
        }
    }

    void attachPlugin(AVPluginPlayer.SurfaceSink plugin) {
        if (!finished) {
            handler.removeMessages(RenderHandler.MSG_ATTACH_SINK);
            Message msg = Message.obtain(handler, RenderHandler.MSG_ATTACH_SINK, plugin);
            msg.sendToTarget();
        }
    }

    /**
     * Drops the player and listener references so they can be collected; called from releaseAll on
     * the render thread and again after the loop ends.
     */
    void releaseReferences() {
        player = null;
        reconnectListener = null;
        lifeListener = null;
    }

    void requestDestroy() {
        if (!finished) {
            Message msg = Message.obtain(handler, RenderHandler.MSG_STOP_RENDER_THREAD);
            msg.sendToTarget();
        }
    }

    /**
     * Runs on the caller thread: handler.scheduleSeek updates the repeat flag and replaces any
     * queued seek with one delayed by delay milliseconds.
     */
    public void scheduleSeek(PlayConfig config, boolean repeat, long delay) {
        if (!finished) {
            handler.scheduleSeek(config, repeat, delay);
        }
    }


    /**
     * Does nothing until the handler exists; the field is volatile and is read by
     * handleSurfaceLost to pick between keeping and releasing the EGL context.
     */
    void setInForeground(boolean fg) {
        if (handler != null) {
            handler.foreground = fg;
        }
    }

    @Override
    public void run() {
        finished = false;

        // The looper must be prepared before RenderHandler is constructed, because a Handler binds
        // to the current thread's looper and its EglCore field is created right here on the render
        // thread.
        Looper.prepare();
        synchronized (this) {
            handler = new RenderHandler();
            notifyAll();
        }
        Process.setThreadPriority(priority);

        // Processes messages until releaseAll calls quitSafely; only then does the cleanup below
        // run.
        Looper.loop();

        finished = true;
        releaseReferences();
    }

    void setLifeListener(LifeListener listener) {
        this.lifeListener = listener;
    }

    void setReconnectListener(ReconnectListener listener) {
        this.reconnectListener = listener;
    }


    public static class RenderHandler extends Handler {
        public static final int MSG_SET_SURFACE = 1;
        public static final int MSG_VIEW_ADJUSTED = 2;
        public static final int MSG_SEEK = 3;
        public static final int MSG_RELEASE_SURFACE = 4;
        public static final int MSG_STOP_RENDER_THREAD = 5;
        public static final int MSG_CANCEL_SEEK = 7;
        public static final int MSG_ATTACH_SINK = 8;
        public static final int MSG_PAUSE = 9;
        public static final int MSG_RESUME = 10;
        public static final int MSG_PLAYER_PREPARED = 11;
        public static final int MSG_RUNNABLE = 12;
        /**
         * Wraps the current Surface or SurfaceTexture; null while no surface is usable, and
         * isReadyToRender requires it.
         */
        private @Nullable
        WindowSurface renderer;
        private int viewWidth;
        private int viewHeight;
        /**
         * Set when a seek arrives but cannot render yet; after a surface loss in the foreground it
         * decides whether the next size update may seek.
         */
        private boolean seekPending;
        private volatile boolean repeatSeek;
        /**
         * Set when the surface is lost in the foreground while a sink was attached. While set,
         * createRenderer attaches no sink and size changes are not forwarded; the next
         * updateSizeAndSeek clears it.
         */
        private boolean pendingPlayerSwitch;
        /**
         * Reset to true for each new renderer; the first size update that asks to seek only clears
         * it.
         */
        private boolean firstFrame = true;
        private volatile boolean foreground = true;
        /**
         * Tasks that arrived while no surface was set; drained in insertion order on
         * MSG_SET_SURFACE.
         */
        private List<Runnable> pendingTasks = new ArrayList<>();
        private boolean surfaceReady;
        private boolean surfaceAttached;
        /**
         * Only the first element in iteration order is treated as the current sink; ownedPlayers
         * keeps every sink ever attached so releaseAll can detach and release each.
         */
        private ArraySet<AVPluginPlayer.SurfaceSink> attachedPlayers = new ArraySet<>();
        private ArraySet<AVPluginPlayer.SurfaceSink> ownedPlayers = new ArraySet<>();
        /**
         * Created when the handler is constructed in run, so the context belongs to the render
         * thread; createRenderer recreates it after a background surface loss has released it.
         */
        private @Nullable
        EglCore eglContext = new EglCore(null, 3);

        private RenderHandler() {
        }

        private boolean isReadyToRender() {
            return renderer != null && viewWidth > 0 && viewHeight > 0;
        }

        /**
         * removeMessages only drops queued seeks; clearing repeatSeek also stops a seek that is
         * already running from rescheduling itself.
         */
        private void cancelPendingSeek() {
            if (repeatSeek) {
                repeatSeek = false;
            }
            removeMessages(MSG_SEEK);
        }

        /**
         * Returns the first sink in set iteration order, or null when none is attached.
         */
        @Nullable
        private AVPluginPlayer.SurfaceSink getCurrentPlayer() {
            for (AVPluginPlayer.SurfaceSink plugin : attachedPlayers) {
                return plugin;
            }
            return null;
        }

        /**
         * Casts the looper's thread, so it is only valid when called on this render thread.
         */
        @NonNull
        private RenderThread getRenderThread() {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new RuntimeException(
                        "Can't create handler inside thread " + Thread.currentThread()
                                + " that has not called Looper.prepare()");
            }
            return (RenderThread) looper.getThread();
        }


        private void notifyPause() {
            LifeListener listener = getRenderThread().lifeListener;
            if (listener != null) {
                listener.onPause();
            }
        }

        private void applySurfaceAndResume(Object obj, int w, int h) {
            // A resume without a usable surface or with a zero size skips renderer creation but
            // still reports onResume to the listener.
            if (obj != null && w > 0 && h > 0) {
                createRenderer(obj);
                updateSizeAndSeek(w, h, null, false);
            }
            LifeListener listener = getRenderThread().lifeListener;
            if (listener != null) {
                listener.onResume();
            }
        }

        private void notifyPlayerPrepared() {
            AVPluginPlayer.SurfaceSink currentPlayer = getCurrentPlayer();
            if (currentPlayer instanceof AVPluginPlayer.PreparedListener) {
                ((AVPluginPlayer.PreparedListener) currentPlayer).onPrepared();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the low byte selects the case, so codes that differ above 0xff are handled
            // alike; unknown codes fall through the switch and are ignored.
            switch (msg.what & 0xff) {
                case MSG_SET_SURFACE: {
                    surfaceReady = true;
                    createRenderer(msg.obj);
                    // Runs each cached task once, in the order it was queued, removing it
                    // afterwards so the list is empty once the surface is set.
                    Iterator<Runnable> iterator = pendingTasks.iterator();
                    while (iterator.hasNext()) {
                        Runnable runnable = iterator.next();
                        if (runnable != null) {
                            runnable.run();
                        }
                        iterator.remove();
                    }
                }
                break;
                case MSG_VIEW_ADJUSTED: {
                    updateSizeAndSeek(msg.arg1, msg.arg2, (PlayConfig) msg.obj, true);
                }
                break;
                case MSG_SEEK: {
                    seekPlayer((PlayConfig) msg.obj);
                }
                break;
                case MSG_RELEASE_SURFACE: {
                    // Cleared first so PendingTask messages that arrive after the loss are cached
                    // instead of run.
                    surfaceReady = false;
                    handleSurfaceLost();
                }
                break;
                case MSG_STOP_RENDER_THREAD: {
                    releaseAll();
                }
                break;
                case MSG_CANCEL_SEEK: {
                    cancelPendingSeek();
                }
                break;
                case MSG_ATTACH_SINK: {
                    attachPlayer(msg.obj);
                }
                break;
                case MSG_PAUSE: {
                    // Stops the repeating seek loop before telling the listener about the pause.
                    cancelPendingSeek();
                    notifyPause();
                }
                break;
                case MSG_RESUME: {
                    applySurfaceAndResume(msg.obj, msg.arg1, msg.arg2);
                }
                break;
                case MSG_PLAYER_PREPARED: {
                    notifyPlayerPrepared();
                }
                break;
                case MSG_RUNNABLE: {
                    if (msg.obj instanceof Runnable) {
                        ((Runnable) msg.obj).run();
                    }
                }
                break;
                case 13:
                case 15: {
                    //表面就绪时直接执行任务，否则先缓存，等设置表面后再执行
                    if (msg.obj instanceof PendingTask) {
                        PendingTask task = (PendingTask) msg.obj;
                        if (surfaceReady) {
                            if (task.callback != null) {
                                task.callback.run();
                            }
                            if (task.seekTarget != null) {
                                seekPlayer(task.seekTarget);
                            }
                        } else {
                            // The wrapper captures the task and runs the same callback-then-seek
                            // steps once MSG_SET_SURFACE drains the list.
                            pendingTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    if (task.callback != null) {
                                        task.callback.run();
                                    }
                                    if (task.seekTarget != null) {
                                        seekPlayer(task.seekTarget);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
        }

        /**
         * surfaceAttached is what handleSurfaceLost checks to decide whether the sink must be
         * detached or marked for a pending switch.
         */
        private void attachSink(AVPluginPlayer.SurfaceSink sink) {
            attachedPlayers.add(sink);
            ownedPlayers.add(sink);
            sink.onAttach();
            surfaceAttached = true;
        }

        /**
         * Cancels seeks and detaches every current sink before attaching the new one, so at most
         * one sink is attached. The new sink is only attached when a renderer and an EGL context
         * exist; otherwise it is just dropped. The reconnect listener is told in both cases.
         */
        private void attachPlayer(Object obj) {
            cancelPendingSeek();
            Iterator<AVPluginPlayer.SurfaceSink> iterator = attachedPlayers.iterator();
            while (iterator.hasNext()) {
                iterator.next().onDetach();
                iterator.remove();
            }
            if (obj instanceof AVPluginPlayer.SurfaceSink) {
                AVPluginPlayer.SurfaceSink sink = (AVPluginPlayer.SurfaceSink) obj;
                if (renderer != null && eglContext != null) {
                    if (!attachedPlayers.contains(sink)) {
                        attachSink(sink);
                        sink.onSizeChanged(viewWidth, viewHeight);
                    }
                }
            }
            ReconnectListener listener = getRenderThread().reconnectListener;
            if (listener != null) {
                listener.onReconnect();
            }
        }

        /**
         * Teardown order matters: the repeat loop stops and queued messages are dropped first,
         * then every owned sink is detached and released, the window surface is freed before its
         * EGL context, the listener gets onDestroy, references are dropped and the looper quits.
         */
        private void releaseAll() {
            repeatSeek = false;
            removeCallbacksAndMessages(null);
            attachedPlayers.clear();
            Iterator<AVPluginPlayer.SurfaceSink> iterator = ownedPlayers.iterator();
            while (iterator.hasNext()) {
                AVPluginPlayer.SurfaceSink sink = iterator.next();
                if (sink != null) {
                    sink.onDetach();
                    sink.onRelease();
                }
                iterator.remove();
            }
            releaseRenderer();
            releaseEglContext();
            RenderThread th = getRenderThread();
            LifeListener listener = th.lifeListener;
            if (listener != null) {
                listener.onDestroy();
            }
            th.releaseReferences();
            quitLooper();
        }

        /**
         * Returns early without a renderer, so size updates before a surface exists are lost. A
         * changed size is stored and forwarded to the current sink unless a player switch is
         * pending.
         */
        private void updateSizeAndSeek(int w, int h, PlayConfig config, boolean doSeek) {
            if (renderer == null) {
                return;
            }
            if (this.viewWidth != w || this.viewHeight != h) {
                AVPluginPlayer.SurfaceSink sink = getCurrentPlayer();
                this.viewWidth = w;
                this.viewHeight = h;
                if (sink != null && !pendingPlayerSwitch) {
                    sink.onSizeChanged(viewWidth, viewHeight);
                }
            }
            // Example: after a foreground surface loss pendingPlayerSwitch is true and seekPending
            // is false, because releaseRenderer cleared it, so a view-adjust message does not
            // seek. If a seek arrived while there was no renderer, seekPending is true and the
            // seek goes ahead.
            doSeek = doSeek && (!pendingPlayerSwitch || seekPending);
            pendingPlayerSwitch = false;
            if (doSeek) {
                // The first size update after a new renderer consumes firstFrame without seeking;
                // only later updates call seekPlayer.
                if (firstFrame) {
                    firstFrame = false;
                } else {
                    seekPlayer(config);
                }
            }
        }

        /**
         * Does nothing if a renderer already exists. An invalid Surface returns and leaves
         * renderer null; any type other than SurfaceTexture or Surface throws.
         */
        private void createRenderer(Object obj) {
            if (renderer != null) {
                return;
            }
            if (eglContext == null) {
                eglContext = new EglCore(null, 3);
            }
            if (obj instanceof SurfaceTexture) {
                renderer = new WindowSurface(eglContext, (SurfaceTexture) obj);
            } else if (obj instanceof Surface) {
                Surface surface = (Surface) obj;
                if (surface.isValid()) {
                    renderer = new WindowSurface(eglContext, surface, false);
                } else {
                    return;
                }
            } else {
                throw new RuntimeException();
            }
            // Binds the EGL context to this surface on the render thread before any sink is
            // attached or drawn.
            renderer.makeCurrent();

            // With no attached sink, the sink is taken from the player controller's lifecycle
            // object, which this code casts to SurfaceSink.
            AVPluginPlayer.SurfaceSink sink = getCurrentPlayer();
            if (sink == null) {
                AVPluginPlayer player = getRenderThread().player;
                if (player != null) {
                    LifecycleProvider provider = player.getPlayerController();
                    if (provider != null) {
                        sink = (AVPluginPlayer.SurfaceSink) provider.getLifecycle();
                    }
                }
            }
            if (sink != null && !pendingPlayerSwitch) {
                attachSink(sink);
            }
            // Marks the new renderer so the next seeking size update is skipped.
            firstFrame = true;
        }

        private void handleSurfaceLost() {
            //前台时只释放渲染表面，保留EGL上下文
            if (foreground) {
                releaseRenderer();
                //如果当前EGL未被释放就设置待切换player变量
                if (eglContext != null && surfaceAttached) {
                    pendingPlayerSwitch = true;
                }
            } else {
                //后台时解绑播放器并释放EGL上下文
                AVPluginPlayer.SurfaceSink sink = getCurrentPlayer();
                if (sink != null) {
                    if (surfaceAttached) {
                        surfaceAttached = false;
                        sink.onDetach();
                        attachedPlayers.remove(sink);

                        // Any other sinks still in the set are detached as well, so the set is
                        // empty after a background loss.
                        Iterator<AVPluginPlayer.SurfaceSink> iterator = attachedPlayers.iterator();
                        while (iterator.hasNext()) {
                            AVPluginPlayer.SurfaceSink plugin = iterator.next();
                            if (plugin != null) {
                                plugin.onDetach();
                            }
                            iterator.remove();
                        }
                    }
                }
                releaseRenderer();
                // The context is about to go, so no switch stays pending; the next createRenderer
                // finds no attached sink and takes one from the player again.
                pendingPlayerSwitch = false;
                releaseEglContext();
            }
        }

        private void quitLooper() {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                // quitSafely lets messages that are already due run, then Looper.loop returns in
                // run.
                looper.quitSafely();
            }

        }

        private void releaseEglContext() {
            if (eglContext != null) {
                eglContext.release();
                eglContext = null;
            }
        }

        /**
         * Resetting the size to zero makes isReadyToRender false, and a later update with the old
         * dimensions counts as a change and is forwarded again.
         */
        private void releaseRenderer() {
            if (renderer != null) {
                renderer.release();
                renderer = null;
            }
            this.viewWidth = 0;
            this.viewHeight = 0;
            seekPending = false;
        }

        /**
         * Renders only when a sink exists and a renderer with a positive size is ready; otherwise
         * it records seekPending for updateSizeAndSeek.
         */
        private void seekPlayer(PlayConfig config) {
            seekPending = false;
            AVPluginPlayer.SurfaceSink sink = getCurrentPlayer();
            if (sink != null && isReadyToRender()) {
                sink.setSurface(config);
                if (renderer != null) {
                    renderer.swapBuffers();
                }
                if (repeatSeek) {
                    // Reschedules the same config every 33 ms until cancel, pause, attach or
                    // teardown clears repeatSeek.
                    scheduleSeek(config, true, 33);
                }
            } else {
                seekPending = true;
            }
        }

        private void scheduleSeek(PlayConfig config, boolean repeat, long delay) {
            if (this.repeatSeek != repeat) {
                this.repeatSeek = repeat;
            }
            // Dropping the queued seek first keeps at most one seek outstanding, so only the
            // latest config is rendered.
            removeMessages(MSG_SEEK);
            Message msg = obtainMessage(MSG_SEEK, config);
            sendMessageDelayed(msg, delay);
        }
    }
}
