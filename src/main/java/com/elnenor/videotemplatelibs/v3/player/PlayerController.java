/*
 * Runs player commands on its own HandlerThread. Callers post numbered messages to CommandHandler,
 * which drives two decoder pools, the render target and the component swap, and awaits the
 * FrameBarrier each pipeline call returns before reporting to PlayerHandler on the main thread.
 * canTransition removes pending messages that a new command supersedes and tells the caller
 * whether that command can be skipped. checkCompletion detects the end of playback; it is fed by
 * the clock's progress listener and the audioPipeline frame filter, sets the shared completed flag
 * and posts COMPLETE through complete(). CONFIG must run first, because the other commands return
 * early while configured is false.
 */
package com.elnenor.videotemplatelibs.v3.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.elnenor.videotemplatelibs.player.r.a.MultiTrackAudioPlayer;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.v3.player.decode.AudioDecoderPool;
import com.elnenor.videotemplatelibs.v3.player.decode.PlaybackHandler;
import com.elnenor.videotemplatelibs.v3.player.decode.VideoDecoderPool;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播控调度中心，命令在 FAPlayer_Cmd 线程上依次执行。
 * 命令：1 CONFIG，2 PREPARE，3 PLAY，4 PAUSE，5 SEEK，7 RELEASE，
 * 8 RELEASE_IDLE_SOURCE，9 COMPLETE，10 ON_RESUME，11 ON_PAUSE，19 RELEASE_SOURCE
 */
public class PlayerController implements PlayerAccess {

    // -------------------- 播放器状态 --------------------
    private final AtomicInteger state = new AtomicInteger(0);
    /**
     * Fixed at construction. When it is true, CommandHandler creates a GlRenderController;
     * otherwise getRenderTarget returns null and the surface callbacks below forward nothing to a
     * render target.
     */
    private final boolean depositSurface;

    /* ========================= 构造 ========================= */
    public PlayerController(boolean depositSurface) {
        // commandThread and seekingFlag are set by their field initialisers before this body runs,
        // even though they are declared further down, so the thread can be started here.
        this.depositSurface = depositSurface;
        commandThread.start();
        // HandlerThread.getLooper waits until the started thread has its Looper, so the handler is
        // bound to the FAPlayer_Cmd thread.
        commandHandler = new CommandHandler(commandThread.getLooper(), this);
        // Runs on the calling thread, not the command thread, so both pools and the clock listener
        // exist before the constructor returns.
        commandHandler.initPipelines();
    }


    @Override
    public MultiPlayerManager getAudioComponent() {
        return commandHandler.getAudioComponent();
    }

    @Override
    public AtomicBoolean getSeekingFlag() {
        return seekingFlag;
    }


    @Override
    public int getCurrentTimestamp() {
        return commandHandler.getCurrentTimestamp();
    }

    @Override
    public MultiPlayerController getVideoComponent() {
        return commandHandler.getVideoComponent();
    }

    @Override
    public MultiTrackAudioPlayer getFrameBuffer() {
        return commandHandler.getFrameBuffer();
    }

    @Override
    public GlRenderController getRenderTarget() {
        return commandHandler.getRenderTarget();
    }

    public PlayerHandler.PlayerListener getListener() {
        return commandHandler.getListener();
    }


    public boolean isDepositSurface() {
        return depositSurface;
    }


    /**
     * ============================= 线程与资源 =============================
     */
    private final HandlerThread commandThread = new HandlerThread("FAPlayer_Cmd");
    /**
     * Created in the constructor with commandThread's Looper; commands are handled one after
     * another on that thread, in the order they were posted.
     */
    private final CommandHandler commandHandler;
    /**
     * Shared through PlayerAccess. cancelPendingSeek raises it, and each SEEK reads and clears it
     * at its start, where its value is only logged.
     */
    private final AtomicBoolean seekingFlag = new AtomicBoolean();

    private long seekPosition = -1;

    private boolean running = true;

    /* ========================= 工具方法 ========================= */

    public static void logInfo(String msg) {
    }

    public static void logDebug(String msg) {
    }

    /**
     * Sets state to 9 and posts COMPLETE. Removing any queued 9 first, under this method's lock,
     * leaves at most one waiting. canTransition(9) matches no case, so the post is skipped only
     * when state is 7. checkCompletion calls this right after setting completed to true.
     */
    private synchronized void complete() {
        if (canTransition(9)) return;
        Message message = new Message();
        message.what = 9;
        state.set(9);
        commandHandler.removeMessages(9);
        commandHandler.sendMessage(message);
    }


    /**
     * -------------------------
     * 状态机：返回 true 表示该命令无需执行
     * -------------------------
     */
    public boolean canTransition(int target) {
        // A state of 7 makes every command skippable. Otherwise each case first removes the queued
        // commands that the new one supersedes, and the return value says whether the new command
        // itself can be skipped.
        int current = state.get();
        if (current == 7) {
            return true;
        }
        switch (target) {

            case 1: // CONFIG
                // CONFIG drops every queued command except CONFIG, RELEASE, ON_RESUME and
                // ON_PAUSE, so none of the dropped ones runs against the new configuration.
                removeCommands(2, 3, 4, 5, 9, 8, 19);
                break;

            case 2: // PREPARE
                // PREPARE drops the same commands but not CONFIG, so a CONFIG queued before it
                // still runs first.
                removeCommands(3, 4, 5, 9, 8, 19);
                break;

            case 3: // PLAY
                // PLAY and PAUSE cancel each other's queued messages, so the most recent of the
                // two requests wins; a queued COMPLETE is dropped as well.
                removeCommands(9, 4);
                // The state is read again after the removal; for example, with state 3 a second
                // PLAY returns true and is skipped.
                return state.get() == 3;

            case 4: // PAUSE
                removeCommands(9, 3);
                return state.get() == 4;

            case 5: // SEEK
                // SEEK drops a queued PLAY but keeps a queued PAUSE, so a pause requested before
                // the seek still applies after it.
                removeCommands(9, 3);
                break;

            case 8: // RELEASE_IDLE_SOURCE
                // Both source releases drop queued PLAY, PAUSE, SEEK and COMPLETE but leave each
                // other queued.
                removeCommands(3, 4, 5, 9);
                break;

            case 19: // RELEASE_SOURCE
                removeCommands(3, 4, 5, 9);
                break;

            case 11: // ON_PAUSE
                // ON_PAUSE drops queued PLAY, PAUSE and COMPLETE and is skipped when the state is
                // already 11.
                removeCommands(3, 4, 9);
                return state.get() == 11;

            case 10: // ON_RESUME
                // ON_RESUME removes nothing and is skipped only when the state is already 10.
                return state.get() == 10;
        }

        // Reached by CONFIG, PREPARE, SEEK, both source releases and codes without a case such as
        // 7 and 9; false means the command should run.
        return false;
    }

    /**
     * Removes every queued message for each given code; hasMessages only decides whether to log.
     */
    private void removeCommands(int... command) {
        for (int cmd : command) {
            if (commandHandler.hasMessages(cmd)) {
                logDebug("removeMessages CMD: " + cmd);
            }
            commandHandler.removeMessages(cmd);
        }
    }

    public int getState() {
        return state.get();
    }

    /**
     * FAPlayerView calls these three surface callbacks. They share this object's lock, so size,
     * create and destroy reach the render target one at a time, and each is ignored once state is
     * 7.
     */
    public synchronized void onSurfaceSizeChanged(int width, int height) {
        if (state.get() == 7) return;
        GlRenderController target = commandHandler.getRenderTarget();
        if (target != null) {
            target.onSurfaceChanged(width, height);
        }
    }

    /**
     * The surface is passed on as Object; FAPlayerView supplies a SurfaceTexture.
     */
    public synchronized void onSurfaceAvailable(Object surface) {
        if (state.get() == 7) return;
        GlRenderController target = commandHandler.getRenderTarget();
        if (target != null) {
            target.onSurfaceCreated(surface);
        }
    }

    public synchronized void onSurfaceDestroyed() {
        if (state.get() == 7) return;
        // Raises the seeking flag before the render target detaches, so the next SEEK reads it as
        // LastCancel.
        commandHandler.cancelPendingSeek(-911L);
        GlRenderController target = commandHandler.getRenderTarget();
        if (target != null) {
            target.onSurfaceDestroyed();
        }
    }

    /**
     * Holds the current components, the pipelines, the clock and the configured, completed and
     * hasSource flags. handleMessage runs each command on the command thread and awaits the
     * FrameBarriers it collects before posting a result to listenerHandler.
     */
    private static class CommandHandler extends Handler {
        private final PlayerController controller;
        // -------------------- 播放组件 --------------------
        private MultiPlayerController videoComponent;
        private MultiPlayerManager audioComponent;
        private MultiTrackAudioPlayer frameBuffer;
        // -------------------- 渲染目标 --------------------
        private GlRenderController renderTarget;
        // -------------------- 回调 --------------------
        private PlayerHandler.PlayerListener listener;
        /**
         * A main-thread PlayerHandler that turns results into PlayerListener callbacks;
         * sendCommand and sendCommandWithArg both go through it.
         */
        private final PlayerHandler listenerHandler;
        private AudioDecoderPool videoPipeline;
        private VideoDecoderPool audioPipeline;
        /**
         * Shared by both pools. Its progress listener feeds postProgress, and its isPlaying state
         * chooses which branch of checkCompletion applies.
         */
        PlaybackClock clock;
        // 配置完成标志
        private boolean configured = false;
        // 播放完成标志
        private final AtomicBoolean completed = new AtomicBoolean(false);
        /**
         * hasSource is true from a finished PREPARE until CONFIG, a source release or RELEASE.
         * completed is set by checkCompletion and cleared by CONFIG, PREPARE, SEEK and RELEASE;
         * while it is true, PLAY is ignored and both frame filters reject frames.
         */
        private final AtomicBoolean hasSource = new AtomicBoolean(false);

        public CommandHandler(@NonNull Looper looper, PlayerController controller) {
            super(looper);
            this.controller = controller;
            clock = new PlaybackClock(controller, true);
            listenerHandler = new PlayerHandler(controller);
            if (controller.isDepositSurface()) {
                renderTarget = new GlRenderController();
            }
        }

        /**
         * Receives the video timestamp from the clock. While not completed and with state 3, it
         * goes through the clock branch of checkCompletion; otherwise any progress (20) message
         * still queued on the main thread is removed, so stale progress is not delivered.
         */
        private void postProgress(long vTs) {
            if (!completed.get() && controller.getState() == 3) {
                checkCompletion(true, (int) vTs);
            } else {
                cancelCommand(20);
                logDebug("postProgress: " + vTs + " -> " + completed.get() + " -> " + controller.getState());
            }
        }

        /**
         * Any still-queued message with the same code is dropped before posting, so the main
         * thread sees only the latest result of each kind.
         */
        private void sendCommand(int cmd) {
            listenerHandler.removeMessages(cmd);
            listenerHandler.sendCommand(cmd);
        }

        /**
         * For example, progress 1000 and then 1040 posted before the main thread handles either
         * leaves only 1040 queued.
         */
        private void sendCommandWithArg(int cmd, int timestamp) {
            listenerHandler.removeMessages(cmd);
            listenerHandler.sendCommandWithArg(cmd, timestamp);
        }


        private void cancelCommand(int cmd) {
            listenerHandler.removeMessages(cmd);
        }

        /**
         * Called from onSurfaceDestroyed; nothing changes when no source is prepared.
         */
        public void cancelPendingSeek(long seekUsInt) {
            if (hasSource.get()) {
                controller.getSeekingFlag().set(true);
            }
        }

        /**
         * ============================= Getter =============================
         */
        public MultiPlayerController getVideoComponent() {
            return videoComponent;
        }

        public MultiTrackAudioPlayer getFrameBuffer() {
            return frameBuffer;
        }

        public PlayerHandler.PlayerListener getListener() {
            return listener;
        }

        public int getCurrentTimestamp() {
            // Takes the PlayerConfig2.class lock, the same one CONFIG holds while releasing and
            // replacing frameBuffer, so this does not read frameBuffer while CONFIG is swapping
            // it. It returns 0 when frameBuffer is null, as before the first CONFIG, and otherwise
            // reads player 0.
            synchronized (PlayerConfig2.class) {
                return frameBuffer != null ? frameBuffer.getPlayer(0).getTimestamp() : 0;
            }
        }

        public GlRenderController getRenderTarget() {
            return renderTarget;
        }

        public MultiPlayerManager getAudioComponent() {
            return audioComponent;
        }

        /**
         * ============================= 消息主入口 =============================
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The codes match canTransition. msg.obj carries a PlayerConfig2 for CONFIG and a
            // PrepareRequest for PREPARE, and msg.arg1 carries the target for SEEK. Most cases
            // first issue the videoPipeline and audioPipeline calls, then await both barriers,
            // then notify the main thread.
            switch (msg.what) {

                /* =====================================================
                 * CONFIG
                 * ===================================================== */
                case 1:
                    // configured stays false until the whole swap below has finished.
                    logInfo("CONFIG: start");
                    configured = false;
                    // ⭐ 清理旧 pipeline
                    FrameBarrier resetBarrier1 = videoPipeline.resetAll();
                    FrameBarrier resetBarrier2 = audioPipeline.resumeAll();
                    // Both barriers are awaited before any old component or buffer is touched.
                    resetBarrier1.awaitBarrier();
                    resetBarrier2.awaitBarrier();
                    // The old references are kept so they can be compared with the new config
                    // below.
                    PlayerConfig2 config = (PlayerConfig2) msg.obj;
                    MultiPlayerController oldVideoComponent = videoComponent;
                    MultiPlayerController newVideoComponent = config.getVideoComponent();
                    MultiPlayerManager oldAudioComponent = audioComponent;
                    MultiPlayerManager newAudioComponent = config.getAudioComponent();
                    // ⭐ reset clock
                    clock.resetClock();
                    // Clearing completed lets PLAY run again under the new configuration.
                    completed.set(false);
                    // -----------------------------
                    // 视频组件切换
                    // -----------------------------
                    if (oldVideoComponent != null) {
                        if (oldVideoComponent == newVideoComponent) {
                            // 复用：只释放内部资源
                            oldVideoComponent.release();
                        } else {
                            // 替换：整体销毁
                            oldVideoComponent.onDestroy();
                        }
                    }
                    // -----------------------------
                    // 音频组件切换（逻辑同视频）
                    // -----------------------------
                    if (oldAudioComponent != null) {
                        if (oldAudioComponent == newAudioComponent) {
                            oldAudioComponent.release();
                        } else {
                            oldAudioComponent.onDestroy();
                        }
                    }
                    // -----------------------------
                    // 释放旧缓冲区
                    // -----------------------------
                    // The new components are published only after the old ones were released or
                    // destroyed.
                    videoComponent = newVideoComponent;
                    audioComponent = newAudioComponent;

                    // Shares the lock with getCurrentTimestamp, so releasing the old buffer and
                    // publishing the new one happen as one step for that reader.
                    synchronized (PlayerConfig2.class) {
                        if (frameBuffer != null) {
                            frameBuffer.release();
                        }
                        frameBuffer = config.getFrameBuffer();
                    }

                    // The render target exists only when depositSurface is true; the config's
                    // SurfaceSink is attached to it, and awaitBarrier is called on the result
                    // before going on.
                    if (renderTarget != null) {
                        // 渲染挂载
                        renderTarget.setRender(config.getOptions()).awaitBarrier();
                    }
                    // PlayerHandler reads this field when it handles a message, so the new
                    // listener also receives results that were posted earlier but not yet handled.
                    listener = config.getListener();
                    configured = true;
                    // A new configuration has no source until a PREPARE finishes.
                    hasSource.set(false);
                    logInfo("CONFIG: end");
                    break;

                /* =====================================================
                 * PREPARE
                 * ===================================================== */
                case 2: {
                    // A PREPARE that arrives before any CONFIG is dropped without a callback; the
                    // other commands below follow the same rule.
                    if (!configured) return;
                    logInfo("PREPARE: start");
                    PlayerConfig2.PrepareRequest req = (PlayerConfig2.PrepareRequest) msg.obj;
                    FrameBarrier b1 = videoPipeline.prepareDecoders(
                            req.getVideoSource(),
                            (int) req.getStartTime()
                    );
                    FrameBarrier b2 = audioPipeline.configure(
                            req.getAudioSource(), (int) req.getStartTime()
                    );
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    hasSource.set(true);
                    completed.set(false);
                    // The clock's playing flag follows videoPipeline.isFirstReady(), which decides
                    // which branch of checkCompletion may report progress.
                    clock.setPlaying(videoPipeline.isFirstReady());
                    // The reported position is audioPipeline's position while it is playing, and
                    // otherwise the requested start; for example, a request at 3000 reports 3000
                    // unless audioPipeline is playing.
                    if (audioPipeline.isPlaying()) {
                        sendCommandWithArg(2, (int) audioPipeline.getPosition());
                    } else {
                        sendCommandWithArg(2, (int) req.getStartTime());
                    }
                    logInfo("PREPARE: end");
                    break;
                }
                case 3: {
                    if (!configured) return;
                    // After completion, PLAY is ignored until CONFIG, PREPARE, SEEK or RELEASE
                    // clears completed.
                    if (completed.get()) {
                        return;
                    }
                    logInfo("PLAY: start");
                    FrameBarrier b1 = videoPipeline.playAll();
                    FrameBarrier b2 = audioPipeline.finish();
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    // These run after both barriers and before onStart is posted.
                    videoPipeline.setEnabled(videoPipeline.isFirstReady());
                    videoPipeline.readAll();
                    audioPipeline.pause();
                    sendCommand(3);
                    logInfo("PLAY: end");
                    break;
                }
                case 4: {
                    if (!configured) return;
                    logInfo("PAUSE: start");
                    FrameBarrier b1 = videoPipeline.pauseAll();
                    FrameBarrier b2 = audioPipeline.play();
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    sendCommand(4);
                    logInfo("PAUSE: end");
                    break;
                }
                case 11: {
                    if (!configured) {
                        return;
                    }
                    // Unlike PLAY and PAUSE, ON_PAUSE and ON_RESUME also drive the render target
                    // when it exists, and they post nothing to the main thread.
                    logInfo("ON_PAUSE: start");
                    FrameBarrier b1 = videoPipeline.startAll();
                    FrameBarrier b2 = audioPipeline.start();
                    FrameBarrier b3 = renderTarget != null ? renderTarget.pause() : null;
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    if (b3 != null) b3.awaitBarrier();
                    logInfo("ON_PAUSE: end");
                    break;
                }
                case 10: {
                    if (!configured) {
                        return;
                    }
                    logInfo("ON_RESUME: start");
                    FrameBarrier b1 = videoPipeline.flushAll();
                    FrameBarrier b2 = audioPipeline.stop();
                    FrameBarrier b3 = renderTarget != null ? renderTarget.renderFrame() : null;
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    if (b3 != null) b3.awaitBarrier();
                    logInfo("ON_RESUME: end");
                    break;
                }
                /* =====================================================
                 * SEEK TO
                 * ===================================================== */
                case 5: {
                    // The flag is read and cleared, and audioPipeline.cancelAll() is called,
                    // before the configured check, so both happen even when this SEEK is then
                    // dropped.
                    boolean updataCompleted = controller.getSeekingFlag().get();
                    controller.getSeekingFlag().set(false);
                    audioPipeline.cancelAll();
                    if (!configured) {
                        return;
                    }
                    // The target time comes in arg1, not obj.
                    int seekTo = msg.arg1;
                    logInfo("SEEK: start: " + seekTo + " LastCancel: " + updataCompleted);
                    FrameBarrier b1 = videoPipeline.seekAll(seekTo);
                    FrameBarrier b2 = audioPipeline.seekTo(seekTo);
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    // Clearing completed lets playback resume after the end; for example, after
                    // completion at 10000, a SEEK to 2000 resets it and PLAY works again.
                    completed.set(false);
                    clock.setPlaying(videoPipeline.isFirstReady());
                    // Uses the same position rule as PREPARE, reported as a seek-done (5)
                    // callback.
                    if (audioPipeline.isPlaying()) {
                        sendCommandWithArg(5, (int) audioPipeline.getPosition());
                    } else {
                        sendCommandWithArg(5, seekTo);
                    }
                    logInfo("SEEK: end");
                    break;
                }
                // 播放完成
                case 9: {
                    if (!configured) {
                        return;
                    }
                    logInfo("COMPLETE: start");
                    FrameBarrier b1 = videoPipeline.prepare();
                    FrameBarrier b2 = audioPipeline.prepare();
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    // completed stays true here, so PLAY stays blocked until a PREPARE, SEEK or
                    // CONFIG.
                    sendCommand(21);
                    logInfo("COMPLETE: end");
                    break;
                }
                /* =====================================================
                 * RELEASE_IDLE_SOURCE
                 * ===================================================== */
                case 8: {
                    if (!configured) {
                        return;
                    }
                    // RELEASE_IDLE_SOURCE and RELEASE_SOURCE differ only in the pool calls they
                    // make. Both clear hasSource, so a later surface loss no longer raises the
                    // seeking flag.
                    logInfo("RELEASE_IDLE_SOURCE: start");
                    FrameBarrier b1 = videoPipeline.startVideoAll();
                    FrameBarrier b2 = audioPipeline.pauseAll();
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    hasSource.set(false);
                    logInfo("RELEASE_IDLE_SOURCE: end");
                    break;
                }
                /* =====================================================
                 * RELEASE_SOURCE
                 * ===================================================== */
                case 19: {
                    if (!configured) {
                        return;
                    }
                    logInfo("RELEASE_SOURCE: start");
                    FrameBarrier b1 = videoPipeline.pauseVideoAll();
                    FrameBarrier b2 = audioPipeline.suspendAll();
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    hasSource.set(false);
                    logInfo("RELEASE_SOURCE: end");
                    break;
                }

                /* =====================================================
                 * RELEASE
                 * ===================================================== */
                case 7: {
                    // The command and clock threads end once this message and those already due
                    // are handled.
                    controller.commandThread.quitSafely();
                    // This and the thread quit run before the configured check, so a RELEASE quits
                    // the thread whether or not a CONFIG ever ran.
                    clock.release();
                    if (!configured) {
                        return;
                    }
                    logInfo("RELEASE: start");
                    // 释放
                    FrameBarrier b1 = videoPipeline.release3();
                    FrameBarrier b2 = audioPipeline.release();
                    // The render target's release is awaited along with the pools; afterwards the
                    // flags return to their values from before any CONFIG.
                    FrameBarrier b3 = renderTarget != null ? renderTarget.release() : null;
                    b1.awaitBarrier();
                    b2.awaitBarrier();
                    if (b3 != null) b3.awaitBarrier();
                    // 还原配置状态
                    completed.set(false);
                    hasSource.set(false);
                    configured = false;
                    logInfo("RELEASE: end");
                    break;
                }
            }
        }


        /**
         * Called from PlayerController's constructor. It wires the clock's progress listener to
         * postProgress and builds both pools around listeners whose filterFrame returns false once
         * completed is set, so frames are rejected after playback completes.
         */
        public void initPipelines() {
            clock.setOnProgressListener((time -> {
                postProgress(time);
            }));
            videoPipeline = new AudioDecoderPool(controller, clock, new PlaybackHandler.PlaybackListener() {
                @Override
                public boolean filterFrame(Frame frame) {
                    // While not completed, each filtered frame triggers readFirst before it is
                    // accepted; completed is read again for the return value.
                    if (!completed.get()) {
                        videoPipeline.readFirst();
                    }
                    return !completed.get();
                }

                @Override
                public void onPrepared() {

                }

                @Override
                public void onRenderFrame(Frame frame) {

                }

                @Override
                public void onSeekDone(Frame frame) {

                }

                @Override
                public void onFrameDecoded(Frame frame) {

                }

                @Override
                public void onEndOfStream() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onPause() {

                }

                // When this pool releases, the current video component is destroyed and the frame
                // buffer released.
                @Override
                public void onRelease() {
                    if (videoComponent != null) videoComponent.onDestroy();
                    if (frameBuffer != null) frameBuffer.release();
                }

                @Override
                public void onReset() {

                }
            });
            audioPipeline = new VideoDecoderPool(controller, clock, new PlaybackHandler.PlaybackListener() {
                @Override
                public boolean filterFrame(Frame frame) {
                    // Frames from audioPipeline drive the non-clock branch of checkCompletion with
                    // their own timestamp. pauseFirst runs only while still not completed, so the
                    // frame that completes playback is rejected.
                    if (frame != null && !completed.get()) {
                        checkCompletion(false, frame.getTimestamp());
                        if (!completed.get()) {
                            audioPipeline.pauseFirst();
                        }
                    }
                    return !completed.get();
                }

                @Override
                public void onPrepared() {

                }

                @Override
                public void onRenderFrame(Frame frame) {

                }

                @Override
                public void onSeekDone(Frame frame) {

                }

                @Override
                public void onFrameDecoded(Frame frame) {

                }

                @Override
                public void onEndOfStream() {

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onRelease() {
                    if (audioComponent != null) audioComponent.onDestroy();
                }

                @Override
                public void onReset() {

                }
            });
        }

        /**
         * vSde picks the source. When true, the value is a clock tick, which counts only while the
         * clock is playing and videoPipeline's first entry is ready. When false, it is an
         * audioPipeline frame, which counts only while the clock is not playing and audioPipeline
         * is playing, so the two branches require opposite clock states. A counted value is posted
         * as progress (20) and then compared with that pool's duration; for example, with duration
         * 10000, progress 10020 sets completed and calls complete(), while 9980 only reports
         * progress.
         */
        public void checkCompletion(boolean vSde, int progress) {
            if (vSde && clock.isPlaying() && videoPipeline.isFirstReady()) {
                sendCommandWithArg(20, progress);
                if (progress >= videoPipeline.getDuration() && !completed.get()) {
                    completed.set(true);
                    controller.complete();
                }
            } else if (!vSde && !clock.isPlaying() && audioPipeline.isPlaying()) {
                sendCommandWithArg(20, progress);
                if (progress >= audioPipeline.getDuration() && !completed.get()) {
                    completed.set(true);
                    controller.complete();
                }
            }
        }
    }

}
