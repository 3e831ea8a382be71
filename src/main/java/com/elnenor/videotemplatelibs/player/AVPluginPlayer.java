/*
 * An Android view plays audio and video in sync. It drives an audio decode task, a video decode
 * task, a render thread that draws onto an embedded TextureView, and a progress clock. Public
 * commands (prepare, play, pause, seek, setController) run at once only when the view is not
 * lifecycle-paused or destroyed and no other action is in flight; otherwise they are queued in a
 * message pool and replayed later. Decode callbacks record a state per track, and once the active
 * tracks agree, a message posted to a main-looper Handler updates the overall state, fires the
 * controller's listeners and drains the pool. Lifecycle pause, resume and destroy, and controller
 * reconnects, meet at CyclicBarriers shared by both tasks and, when enabled, the render thread,
 * and initialize() must run before any command because it builds the sync objects, barriers,
 * handler and pool.
 */
package com.elnenor.videotemplatelibs.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.media.audio.track.AudioTrackSource;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameTransformer;
import com.elnenor.videotemplatelibs.player.r.a.AudioTrackPlayer;
import com.elnenor.videotemplatelibs.player.r.a.MultiTrackAudioPlayer;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerController;
import com.elnenor.videotemplatelibs.player.port.AudioDecoder;
import com.elnenor.videotemplatelibs.player.port.AudioResult;
import com.elnenor.videotemplatelibs.player.port.ControllerProvider;
import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.DecoderPair;
import com.elnenor.videotemplatelibs.player.port.EventProvider;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.ILife;
import com.elnenor.videotemplatelibs.player.port.LifecycleProvider;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.OutputProvider;
import com.elnenor.videotemplatelibs.player.port.PlayConfig;
import com.elnenor.videotemplatelibs.player.port.Playable;
import com.elnenor.videotemplatelibs.player.port.Player;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.player.port.SettingsProvider;
import com.elnenor.videotemplatelibs.player.port.TimingProvider;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;
import com.elnenor.videotemplatelibs.player.port.VideoResult;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;
import com.elnenor.videotemplatelibs.v3.video.MultiVideoTrackDecoderV3;

import java.util.Iterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view is the Playable surface itself and also its own lifecycle observer, so the host
 * activity's pause, resume and destroy reach the ILife methods without extra wiring.
 */
public final class AVPluginPlayer extends ConstraintLayout implements Playable, ILife, androidx.lifecycle.LifecycleEventObserver {

    /**
     * The what-codes for the main-thread Handler. They sit in a range far from the Action values
     * (0 to 10), which are the what-codes used inside the message pool, so the two kinds of
     * message cannot be confused.
     */
    private static final int TIMER_EVENT = 7778;
    private static final int SEEK_COMPLETE = 7780;
    private static final int PREPARED = 7776;
    private static final int COMPLETED = 7779;
    private static final int ERROR = 7783;
    private static final int RECONNECTED = 7781;
    private static final int PAUSED = 7777;
    private static final int RESUMED = 8887;
    private static final int LIFECYCLE_PAUSED = 8888;
    private static final int STOP = 8886;
    /**
     * This is a distance in pixels taken from ViewConfiguration. GestureListener.onMove treats a
     * drag as a scroll only once its straight-line length exceeds this value.
     */
    private final float touchSlop;
    /**
     * Each controller attached through the immediate branch of setController is added here.
     * releaseAll releases its decoders and the controller itself and then empties the set.
     */
    private ArraySet<Player> controllers;
    private TextureView textureView;
    private PlayerControl progressController;
    private Handler handler;
    /**
     * onResume stores the view's visibility here when it has to force the view VISIBLE while it
     * waits for a surface. onSurfaceTextureAvailable restores that visibility and sets this field
     * back to VISIBLE.
     */
    private int savedVisibility = View.VISIBLE;
    private AudioDecodeTask audioDecodeTask;
    private VideoDecodeTask videoDecodeTask;
    /**
     * These per-track flags are read and written from the decode callbacks and from the main
     * thread. On a track's sync object, the paused flag means that the first real frame has
     * arrived since the last resetSyncCounters; waitAvFirstFrame polls that flag on both tracks.
     */
    private volatile VideoSync videoSync;
    private volatile AudioSync audioSync;
    private DecodeParams decodeParams;
    private volatile ErrorState errorState;
    /**
     * Counts how many tracks have entered waitAvFirstFrame in the current cycle, so each track
     * waits at most once. It is cleared on prepare, resume, seek end and completion.
     */
    private AtomicInteger syncCounter = new AtomicInteger();
    private MessageQueue msgPool;
    /**
     * This deferred event is installed when a lifecycle pause interrupts playback. On resume it
     * restarts both decode loops, and their frame callbacks then pick playback up again.
     */
    private Runnable resumeEventAction = new Runnable() {
        @Override
        public void run() {
            logDebug("onResumeMsg: 播放器恢复播放状态");
            videoDecodeTask.decodeNow();
            audioDecodeTask.decodeNow();
        }
    };
    /**
     * This deferred prepared notification runs on resume when the prepare result arrived while the
     * view was busy. If an error is present, haltDecoders returns true, the state drops to idle
     * and the queued commands are discarded instead of reporting prepared.
     */
    private Runnable preparedEvent = new Runnable() {
        @Override
        public void run() {
            if (!AVPluginPlayer.this.haltDecoders()) {
                AVPluginPlayer.this.setState(Status.paused);
                PlaybackListener callback = AVPluginPlayer.this.getPlaybackCallback();
                if (callback != null) {
                    AVPluginPlayer.this.logDebug("onResumeMsg: 播放器通知已经准备好");
                    callback.onPrepared(AVPluginPlayer.this);
                }
            } else {
                AVPluginPlayer.this.setState(Status.idle);
                AVPluginPlayer.this.msgPool.clear();
            }

            AVPluginPlayer.this.notifyAction();
        }
    };
    /**
     * This deferred pause notification is used when the PAUSED message arrives while the view is
     * busy. It replays the state change and the onPause callback, and then drains the pool.
     */
    private Runnable pauseEvent = () -> {
        AVPluginPlayer.this.setState(Status.paused);
        PlaybackListener callback = AVPluginPlayer.this.getPlaybackCallback();
        if (callback != null) {
            AVPluginPlayer.this.logDebug("onResumeMsg: 播放器通知暂停");
            callback.onPause();
        }

        AVPluginPlayer.this.notifyAction();
    };

    /**
     * This deferred completion notification is used when the COMPLETED message arrives during a
     * lifecycle pause.
     */
    private Runnable completeEvent = () -> {
        AVPluginPlayer.this.setState(Status.completed);
        AVPluginPlayer.this.logDebug("onResumeMsg: 播放器通知完成一次完整播放");
        PlaybackListener callback = AVPluginPlayer.this.getPlaybackCallback();
        if (callback != null) {
            callback.onComplete(AVPluginPlayer.this);
        }

        AVPluginPlayer.this.notifyAction();
    };

    /**
     * This is the resume event chosen when a lifecycle pause interrupts a seek. It finishes the
     * seek as if SEEK_COMPLETE had arrived, clearing seekPosition and calling the seek listener.
     */
    private Runnable seekEndEvent = new Runnable() {
        @Override
        public void run() {
            AVPluginPlayer.this.setState(Status.paused);
            AVPluginPlayer.this.seekPosition = 0L;
            SeekListener callback = AVPluginPlayer.this.getSeekCallback();
            if (callback != null) {
                AVPluginPlayer.this.logDebug("onResumeMsg: 播放器完成seekTo逻辑，通知随时可以播放");
                callback.onSeekEnd(AVPluginPlayer.this);
            }

            AVPluginPlayer.this.notifyAction();
        }
    };

    /**
     * This runs when a reconnect finished while the view was busy. Unlike the other deferred
     * events, it does not drain the pool itself.
     */
    private Runnable reconnectEvent = () -> {
        AVPluginPlayer.this.setState(Status.idle);
        AVPluginPlayer.this.logDebug("onResumeMsg: 播放器 reconnect control");
        ConnectionListener callback = AVPluginPlayer.this.getReconnectCallback();
        if (callback != null) {
            callback.onConnect();
        }

    };
    /**
     * Incremented on every seek that actually runs. The same id goes to both decode tasks for that
     * seek.
     */
    private AtomicInteger seekId = new AtomicInteger();
    private boolean useAd;
    private boolean renderThreadEnabled;
    /**
     * Each barrier has two parties (the audio and video tasks), or three when the render thread is
     * enabled. Its barrier action posts the matching main-thread message; the handler resets the
     * barrier so it can be used for the next round.
     */
    private CyclicBarrier reconnectBarrier;
    private boolean depositSurfaceTexture;
    private CyclicBarrier destroyBarrier;
    /**
     * In practice this holds 0 or 1. onPause acts only at 0 and then sets it to 1, onResume acts
     * only above 0, and handleResumeMsg decrements it, so repeated pauses or resumes are ignored.
     */
    private AtomicInteger pauseDepth = new AtomicInteger();
    private volatile CyclicBarrier pauseBarrier;
    private volatile CyclicBarrier resumeBarrier;
    private volatile RenderThread renderThread;
    private TouchGestureDetector gestureDetector = new TouchGestureDetector();
    private GestureCallback gestureListener;
    private SurfaceTexture savedSurfaceTexture;
    /**
     * The overall player state. It is written under stateLock and read without the lock, which
     * relies on volatile visibility.
     */
    private volatile Status state;
    private final Object stateLock = new Object();
    private volatile long seekPosition;
    /**
     * The last seek or prepare target. The audio onSeekDone copies it into the audio position, and
     * handlePrepareMsg resets it from decodeParams.
     */
    private volatile long targetPosition;
    private volatile long pausedTime;
    /**
     * Holds at most one deferred event, which handleResumeMsg runs and then clears. setResumeEvent
     * stores an event only while the view is busy.
     */
    private Runnable resumeEvent;
    private Action action;
    private volatile Player controller;
    /**
     * The controller that waits to replace the current one. It is promoted to the current
     * controller when RECONNECTED is handled, after both tasks and the render thread have released
     * the old resources.
     */
    private volatile Player pendingController;
    private volatile Status videoDecodeState;
    private volatile Status audioDecodeState;
    private MessageQueue.Callback2 msgCallback;
    /**
     * Set by markResumePending and cleared by cancelResume. While it is set, flushPendingResume
     * redraws with the check flag off, and the pause, seek-end and complete handlers call it.
     */
    private volatile boolean resumePending;
    private long lastTimestamp;
    private boolean destroyed;
    private volatile Frame currentFrame;
    private volatile boolean initialized;
    /**
     * Makes haltDecoders stop the clock and the tasks only once per error. handleErrorMsg clears
     * it, so a later error halts them again.
     */
    private volatile boolean haltDecoding;
    /**
     * The lifecycle pause flag read by isBusy. onPause sets it, and handleResumeMsg clears it once
     * the pause depth reaches zero.
     */
    private volatile boolean paused;
    /**
     * Set when onResume finds no surface texture. The next onSurfaceTextureAvailable then performs
     * the deferred resume, not just a surface swap.
     */
    private boolean surfaceWaiting;
    private long maxDuration;
    private long videoDuration;
    private long audioDuration;
    private boolean lifeCycleEnabled;
    private volatile boolean debugMode;

    public AVPluginPlayer(Context context) {
        this(context, true);
    }

    /**
     * Passing false skips the TextureView and the render thread, so the barriers then need only
     * the two decode tasks. In both cases initialize() must still be called before any command.
     */
    public AVPluginPlayer(Context context, boolean enableRenderThread) {
        super(context);
        this.lastTimestamp = -1L;
        this.gestureDetector.setListener(new GestureListener());
        // Passing false enables the gesture detector, because setGestureDetectorStatus inverts its
        // argument.
        this.setGestureDetectorStatus(false);
        this.setClickable(true);
        this.setLongClickable(true);
        this.setLifeCycle(true);
        this.controllers = new ArraySet<>();
        ViewConfiguration config = ViewConfiguration.get(context);
        this.touchSlop = (float) config.getScaledTouchSlop();
        if (enableRenderThread) {
            this.renderThreadEnabled = true;
            this.createTextureView(context);
        }

    }

    /**
     * Listeners are ignored on purpose, so that touches always reach onTouchEvent and the gesture
     * detector.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
    }

    private int getMsgPoolSize() {
        return this.msgPool != null ? this.msgPool.size() : 0;
    }

    private Status getState() {
        return this.state;
    }

    private Status getVideoDecodeState() {
        return this.videoDecodeState;
    }

    /**
     * Creates the thread only once. Its lifecycle listener makes the render thread the third party
     * on the destroy, pause and resume barriers, and its reconnect listener makes it a party on
     * the reconnect barrier.
     */
    private void createRenderThread() {
        if (this.renderThreadEnabled && this.renderThread == null) {
            this.renderThread = new RenderThread(this);
            this.renderThread.setReconnectListener(() -> AVPluginPlayer.this.onRenderReconnected());
            this.renderThread.setLifeListener(new RenderThread.LifeListener() {
                @Override
                public void onDestroy() {
                    AVPluginPlayer.this.logDebug("onDestroy: RenderThread");
                    AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.destroyBarrier);
                }

                @Override
                public void onPause() {
                    AVPluginPlayer.this.logDebug("onPause: RenderThread");
                    AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.pauseBarrier);
                }

                @Override
                public void onResume() {
                    AVPluginPlayer.this.logDebug("onResume: RenderThread");
                    AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.resumeBarrier);
                }
            });
            this.renderThread.start();
            this.renderThread.getHandler();
            // If the TextureView already has a surface, it is handed over at once, because the
            // available callback may already have run before the thread existed.
            if (this.textureView != null && this.textureView.isAvailable()) {
                this.renderThread.setSurface(this.textureView.getSurfaceTexture());
                this.renderThread.updateSize(this.textureView.getMeasuredWidth(), this.textureView.getMeasuredHeight(), this.videoSync.getSource());
            }
        }

    }

    /**
     * Tells the render thread that preparation is done, but only when the controller's lifecycle
     * object also implements PreparedListener.
     */
    private void notifyRenderStart() {
        LifecycleProvider controller = this.getPlayerController();
        if (controller != null && controller.getLifecycle() instanceof PreparedListener && this.renderThread != null) {
            this.renderThread.notifyPrepared();
        }

    }

    /**
     * Releases the surface on the render thread and also any surface texture kept for
     * reattachment, so that neither outlives the view.
     */
    private void releaseSurface() {
        this.logDebug("手动释放surfaceTexture");
        if (this.renderThread != null) {
            this.renderThread.releaseSurface();
        }

        if (this.savedSurfaceTexture != null) {
            this.savedSurfaceTexture.release();
            this.savedSurfaceTexture = null;
        }

    }

    /**
     * Builds the coordination objects in order. The barrier party count depends on the render
     * thread. Example: with the render thread enabled, the pause barrier trips only after the
     * audio task, the video task and RenderThread.onPause have each awaited it, and its action
     * then posts LIFECYCLE_PAUSED to the main handler.
     */
    private void initPipeline() {
        int parties = this.renderThreadEnabled ? 3 : 2;
        this.reconnectBarrier = new CyclicBarrier(parties, () -> AVPluginPlayer.this.onReconnectBarrier());
        this.destroyBarrier = new CyclicBarrier(parties, () -> AVPluginPlayer.this.onDestroyBarrier());
        this.pauseBarrier = new CyclicBarrier(parties, () -> AVPluginPlayer.this.onPauseBarrier());
        this.resumeBarrier = new CyclicBarrier(parties, () -> AVPluginPlayer.this.onResumeBarrier());
        this.msgCallback = (msg) -> AVPluginPlayer.this.handleActionMsg(msg);
        this.handler = new Handler(Looper.getMainLooper(), (msg) -> AVPluginPlayer.this.handleMainMsg(msg));
        this.progressController = new SyncedPlayerClock();
        this.progressController.setOnProgressListener(new PlayerControl.ProgressListener() {
            @Override
            public void onProgress(long progress) {
                // Only the newest progress value is kept; an older TIMER_EVENT that has not been
                // handled yet is removed before the new one is sent.
                AVPluginPlayer.this.handler.removeMessages(AVPluginPlayer.TIMER_EVENT);
                Message.obtain(AVPluginPlayer.this.handler, AVPluginPlayer.TIMER_EVENT, (int) progress).sendToTarget();
            }
        });
        // These video decode callbacks update videoSync and the per-track video state. Each
        // callback that ends a phase calls the matching check method, which posts a main message
        // only when the audio side agrees. Where the task is a MultiVideoDecodeTaskProxy, each
        // callback mirrors the event to its extra tasks.
        this.videoDecodeTask = new MultiVideoDecodeTaskProxy(Looper.getMainLooper(), this, this.progressController, new AbsDecodeTask.DecodeCallback<VideoResult>() {
            // A null frame leaves timestamp at -1, which skips both the redraw and the seek of the
            // extra tasks. The seekEnd state is recorded only when endSeek is true.
            @Override
            public void onSeekDone(Frame frame, boolean endSeek, int startPos) {
                int timestamp = -1;
                if (frame != null) {
                    timestamp = frame.getTimestamp();
                }

                AVPluginPlayer.this.videoSync.setSource(frame);
                AVPluginPlayer.this.videoSync.setSeekPosition(startPos);
                if (frame != null) {
                    AVPluginPlayer.this.syncRenderFrame();
                }

                if (endSeek) {
                    AVPluginPlayer.this.logDebug("seek end: V");
                    AVPluginPlayer.this.setVideoDecodeState(Status.seekEnd);
                    AVPluginPlayer.this.checkSeekComplete();
                }

                if (timestamp >= 0 && AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).seekExtraTasks(timestamp, 0, true);
                }

            }

            // An end frame or a missing frame marks the track as buffering. The frame is redrawn
            // only when a source exists and no error code was reported.
            @Override
            public void onReplay(Frame frame) {
                boolean buffering;
                if (frame != null) {
                    buffering = frame.isEnd();
                    AVPluginPlayer.this.errorState.setErrorCode(frame.getError());
                } else {
                    AVPluginPlayer.this.errorState.setErrorCode(0);
                    buffering = true;
                }

                AVPluginPlayer.this.videoSync.setBuffering(buffering);
                AVPluginPlayer.this.videoSync.setSource(frame);
                if (AVPluginPlayer.this.videoSync.getSource() != null && !AVPluginPlayer.this.errorState.hasError()) {
                    AVPluginPlayer.this.syncRenderFrame();
                }

                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).startExtraTasks();
                }

                AVPluginPlayer.this.logDebug("onReplay: V");
            }

            // The video loop has stopped. The paused state is recorded and checkPausedState posts
            // PAUSED once every active track has stopped.
            @Override
            public void onStopped() {
                AVPluginPlayer.this.logDebug("paused: V");
                AVPluginPlayer.this.pausedTime = System.currentTimeMillis();
                AVPluginPlayer.this.setVideoDecodeState(Status.paused);
                AVPluginPlayer.this.checkPausedState();
                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).prepareExtraTasks();
                }

            }

            // The main per-frame step. An end frame or a null frame completes the track once,
            // finishing the clock. Otherwise the first frame since the last reset waits for audio
            // and configures the clock, progress may be posted, and the frame is drawn and the
            // next decode requested only when nothing blocks it.
            @Override
            public void onFrameReady(Frame frame, boolean fromStart) {
                boolean buffering;
                int timestamp;
                if (frame != null) {
                    timestamp = frame.getTimestamp();
                    buffering = frame.isEnd();
                    AVPluginPlayer.this.errorState.setErrorCode(frame.getError());
                } else {
                    AVPluginPlayer.this.errorState.setErrorCode(0);
                    timestamp = 0;
                    buffering = true;
                }

                AVPluginPlayer.this.videoSync.setBuffering(buffering);
                if (buffering) {
                    Status decodeState = AVPluginPlayer.this.getVideoDecodeState();
                    Status status = Status.completed;
                    if (decodeState != status) {
                        AVPluginPlayer.this.logDebug("completed: V");
                        if (AVPluginPlayer.this.progressController != null) {
                            AVPluginPlayer.this.progressController.finish();
                        }

                        AVPluginPlayer.this.setVideoDecodeState(status);
                        AVPluginPlayer.this.checkPlaybackComplete();
                    }
                } else {
                    if (!AVPluginPlayer.this.videoSync.isPaused()) {
                        AVPluginPlayer.this.videoSync.setPaused(true);
                        AVPluginPlayer.this.waitAvFirstFrame();
                        if (AVPluginPlayer.this.progressController != null) {
                            AVPluginPlayer.this.progressController.setLooping(AVPluginPlayer.this.useAd);
                        }

                        // Because && binds tighter than ||, progress starts when the clock is not
                        // playing, or whenever audio is not the leading track.
                        if (AVPluginPlayer.this.progressController != null && !AVPluginPlayer.this.progressController.isPlaying() || !AVPluginPlayer.this.useAd) {
                            AVPluginPlayer.this.startProgress();
                        }
                    }

                    AVPluginPlayer.this.videoSync.setSource(frame);
                    // Here frame is non-null, because a null frame sets buffering to true. A
                    // timestamp of 0 with no active audio means video restarted from the
                    // beginning, so the stored positions are cleared.
                    if (!AVPluginPlayer.this.audioSync.isActive() && frame.getTimestamp() == 0) {
                        AVPluginPlayer.this.seekPosition = 0L;
                        AVPluginPlayer.this.targetPosition = 0L;
                    }

                    // When the clock is already prepared it reports progress itself, so video
                    // timestamps are posted only while it is not.
                    boolean sync = AVPluginPlayer.this.progressController != null && AVPluginPlayer.this.progressController.isPrepared();
                    // Video drives the progress only when audio is not the clock source.
                    if ((!AVPluginPlayer.this.useAd || !AVPluginPlayer.this.audioSync.isActive() || AVPluginPlayer.this.audioSync.isBuffering()) && !sync) {
                        AVPluginPlayer.this.handler.removeMessages(AVPluginPlayer.TIMER_EVENT);
                        Message.obtain(AVPluginPlayer.this.handler, AVPluginPlayer.TIMER_EVENT, timestamp).sendToTarget();
                    }

                    // Decoding continues as a chain: each frame requests the next one. The chain
                    // pauses while the view is busy or while a non-play action is pending, and a
                    // resume event or a later command restarts it. haltDecoders ends the chain on
                    // error.
                    boolean otherAction = AVPluginPlayer.this.getAction() != Action.none && AVPluginPlayer.this.getAction() != Action.play;
                    if (!AVPluginPlayer.this.isBusy() && !otherAction) {
                        AVPluginPlayer.this.syncRenderFrame();
                        if (!AVPluginPlayer.this.haltDecoders()) {
                            AVPluginPlayer.this.videoDecodeTask.decodeNow();
                        }
                    }

                    AVPluginPlayer.this.setVideoDecodeState(Status.playing);
                }

                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).playExtraTasks();
                }

            }

            // This is the video task's part of a reconnect. It releases the old video decoder and
            // attaches the pending controller's lifecycle (or null) to the render thread. It then
            // blocks on the reconnect barrier until audio and the render thread also arrive.
            @Override
            public void onReleased() {
                AVPluginPlayer.this.logDebug("reconnect-2: V");
                DecoderPair ctrl = AVPluginPlayer.this.getPlayerController();
                if (ctrl != null) {
                    Decoder renderer = ctrl.getVideoDecoder();
                    if (renderer != null) {
                        renderer.release();
                    }
                }

                if (AVPluginPlayer.this.textureView != null && AVPluginPlayer.this.renderThread != null) {
                    AVPluginPlayer.this.renderThread.attachPlugin(AVPluginPlayer.this.pendingController != null ? AVPluginPlayer.this.pendingController.getLifecycle() : null);
                }

                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).closeExtraTasks();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.reconnectBarrier);
            }

            // Builds a temporary sync object from the prepare result, so a null result counts as
            // an inactive track. videoSync is then reset and filled from it. Example: a ready
            // result whose frame is at 1200 passes 1200 as the play position; a result that is not
            // ready passes 0.
            @Override
            public void onFrameDecoded(VideoResult result) {
                long playTime = System.currentTimeMillis();
                AVPluginPlayer.this.logDebug("prepared-1: V");
                AVPluginPlayer.VideoSync sync = new AVPluginPlayer.VideoSync();
                boolean active;
                if (result != null) {
                    active = result.isReady();
                    sync.setActive(active);
                    sync.setPaused(!active);
                    sync.setBuffering(!active);
                    sync.setReady(active);
                    sync.setSource(result.getFrame());
                    AVPluginPlayer.this.errorState.setErrorCode(result.getError());
                } else {
                    AVPluginPlayer.this.errorState.setErrorCode(0);
                }

                AVPluginPlayer.this.notifyRenderStart();
                AVPluginPlayer.this.videoSync.reset();
                active = sync.isActive();
                AVPluginPlayer.this.videoSync.setActive(active);
                AVPluginPlayer.this.videoSync.setPaused(false);
                AVPluginPlayer.this.videoSync.setBuffering(!active);
                AVPluginPlayer.this.videoSync.setReady(active);
                AVPluginPlayer.this.videoSync.setSource(sync.getSource());
                if (active && AVPluginPlayer.this.videoSync.getSource() != null) {
                    AVPluginPlayer.this.syncRenderFrame();
                }

                AVPluginPlayer.this.setVideoDecodeState(Status.prepared);
                int playPos = active && result != null && result.getFrame() != null ? result.getFrame().getTimestamp() : 0;
                AVPluginPlayer.this.checkPreparedState(playPos);
                AVPluginPlayer.this.logDebug("prepared-2: V => " + (result != null ? Boolean.valueOf(result.isReady()) : null));
            }

            // The video task is shutting down. Its extra tasks and any MultiVideoTrackDecoderV3
            // renderer are destroyed before it joins the destroy barrier.
            @Override
            public void onDestroy() {
                AVPluginPlayer.this.logDebug("onDestroy: V");
                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).destroyExtraTasks();
                }

                if (AVPluginPlayer.this.getVideoRenderer() instanceof MultiVideoTrackDecoderV3) {
                    ((MultiVideoTrackDecoderV3) AVPluginPlayer.this.getVideoRenderer()).onDestroy();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.destroyBarrier);
            }

            // ERROR is posted only when the audio track has also reported an error, because
            // checkErrorState requires both.
            @Override
            public void onError() {
                AVPluginPlayer.this.logDebug("error: V");
                AVPluginPlayer.this.setVideoDecodeState(Status.error);
                AVPluginPlayer.this.checkErrorState();
                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).reportErrorToExtraTasks();
                }

            }

            // Pauses the extra tasks before joining the pause barrier, so they are stopped by the
            // time LIFECYCLE_PAUSED is handled.
            @Override
            public void onPause() {
                AVPluginPlayer.this.logDebug("onPause: V");
                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).pauseExtraTasks();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.pauseBarrier);
            }

            @Override
            public void onResume() {
                AVPluginPlayer.this.logDebug("onResume: V");
                if (AVPluginPlayer.this.videoDecodeTask instanceof MultiVideoDecodeTaskProxy) {
                    ((MultiVideoDecodeTaskProxy) AVPluginPlayer.this.videoDecodeTask).resumeExtraTasks();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.resumeBarrier);
            }
        });
        // The audio callbacks mirror the video ones, but they write errorWhat instead of
        // errorCode, and they drive the audio output: the player at index 0 of a
        // MultiTrackAudioPlayer, or the single FrameOutput otherwise.
        this.audioDecodeTask = new MultiAudioDecodeTaskProxy(Looper.getMainLooper(), this, this.progressController, new AbsDecodeTask.DecodeCallback<AudioResult>() {
            // Moves audioSync to the requested target and aligns the output's timestamp with the
            // seek frame, so audio resumes from where the seek landed.
            @Override
            public void onSeekDone(Frame frame, boolean endSeek, int startPos) {
                AVPluginPlayer.this.audioSync.setPosition((int) AVPluginPlayer.this.targetPosition);
                AVPluginPlayer.this.audioSync.setSeekPosition(startPos);
                int timestamp = -1;
                if (frame != null) {
                    timestamp = frame.getTimestamp();
                }

                AudioTrackPlayer filter;
                if (endSeek) {
                    AVPluginPlayer.this.logDebug("seek end: A");
                    AVPluginPlayer.this.setAudioDecodeState(Status.seekEnd);
                    AVPluginPlayer.this.checkSeekComplete();
                }

                if (AVPluginPlayer.this.getAudioSink() instanceof MultiTrackAudioPlayer) {
                    filter = ((MultiTrackAudioPlayer) AVPluginPlayer.this.getAudioSink()).getPlayer(0);
                    if (filter != null && frame != null) {
                        filter.setTimestamp(frame.getTimestamp());
                    }
                } else {
                    FrameOutput output = AVPluginPlayer.this.getAudioSink();
                    if (output != null && frame != null) {
                        output.setTimestamp(frame.getTimestamp());
                    }
                }

                if (timestamp >= 0 && AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).seekWorkers(timestamp, 0, true);
                }

            }

            @Override
            public void onReplay(Frame frame) {
                AudioTrackPlayer filter;
                if (AVPluginPlayer.this.getAudioSink() instanceof MultiTrackAudioPlayer) {
                    filter = ((MultiTrackAudioPlayer) AVPluginPlayer.this.getAudioSink()).getPlayer(0);
                    if (filter != null && frame != null) {
                        filter.setTimestamp(frame.getTimestamp());
                    }
                } else {
                    FrameOutput output = AVPluginPlayer.this.getAudioSink();
                    if (output != null && frame != null) {
                        output.setTimestamp(frame.getTimestamp());
                    }
                }

                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).startWorkers();
                }

                AVPluginPlayer.this.logDebug("onReplay: A");
            }

            // Unlike video, stopping audio also pauses the output and stops the worker tasks, so
            // buffered sound does not keep playing while paused.
            @Override
            public void onStopped() {
                AVPluginPlayer.this.logDebug("paused: A");
                AVPluginPlayer.this.setAudioDecodeState(Status.paused);
                AVPluginPlayer.this.checkPausedState();
                AudioTrackPlayer filter;
                if (AVPluginPlayer.this.getAudioSink() instanceof MultiTrackAudioPlayer) {
                    filter = ((MultiTrackAudioPlayer) AVPluginPlayer.this.getAudioSink()).getPlayer(0);
                    if (filter != null) {
                        filter.pause();
                    }
                } else {
                    FrameOutput output = AVPluginPlayer.this.getAudioSink();
                    if (output != null) {
                        output.pause();
                    }
                }

                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).stopWorkers();
                }

            }

            // The audio per-frame step. An end frame stops and pauses the clock and completes the
            // track once. A real frame updates the position, and the first one since a reset waits
            // for video. The frame is queued to the output only when nothing blocks it, and then
            // the next decode is requested.
            @Override
            public void onFrameReady(Frame frame, boolean fromStart) {
                boolean buffering;
                int timestamp;
                if (frame != null) {
                    timestamp = frame.getTimestamp();
                    buffering = frame.isEnd();
                    AVPluginPlayer.this.errorState.setErrorWhat(frame.getError());
                } else {
                    AVPluginPlayer.this.errorState.setErrorWhat(0);
                    timestamp = 0;
                    buffering = true;
                }

                AVPluginPlayer.this.audioSync.setBuffering(buffering);
                if (buffering) {
                    AVPluginPlayer.this.logDebug("completed: A");
                    if (AVPluginPlayer.this.progressController != null) {
                        AVPluginPlayer.this.progressController.stop();
                        AVPluginPlayer.this.progressController.pause();
                    }

                    Status decodeState = AVPluginPlayer.this.getAudioDecodeState();
                    Status status = Status.completed;
                    if (decodeState != status) {
                        AVPluginPlayer.this.setAudioDecodeState(status);
                        AVPluginPlayer.this.checkPlaybackComplete();
                    }
                } else {
                    AVPluginPlayer.this.audioSync.setPosition(timestamp);
                    boolean initialized = false;
                    if (!AVPluginPlayer.this.audioSync.isPaused()) {
                        AVPluginPlayer.this.audioSync.setPaused(true);
                        AVPluginPlayer.this.waitAvFirstFrame();
                        if (AVPluginPlayer.this.progressController != null) {
                            AVPluginPlayer.this.progressController.setLooping(AVPluginPlayer.this.useAd);
                        }

                        // Progress starts when the clock is already playing or when audio is the
                        // leading track, which is the reverse of the video-side test.
                        if (AVPluginPlayer.this.progressController != null && AVPluginPlayer.this.progressController.isPlaying() || AVPluginPlayer.this.useAd) {
                            AVPluginPlayer.this.startProgress();
                        }
                        initialized = true;
                    }

                    boolean otherAction = AVPluginPlayer.this.getAction() != Action.none && AVPluginPlayer.this.getAction() != Action.play;
                    if (!AVPluginPlayer.this.isBusy() && !otherAction) {
                        AudioTrackPlayer filter;
                        AVPluginPlayer.FrameOutput output;
                        if (AVPluginPlayer.this.getAudioSink() instanceof MultiTrackAudioPlayer) {
                            filter = ((MultiTrackAudioPlayer) AVPluginPlayer.this.getAudioSink()).getPlayer(0);
                            if (filter != null && frame != null) {
                                // The output timestamp is re-anchored only on the first frame
                                // after a reset; later frames are only queued.
                                if (initialized) {
                                    filter.setTimestamp(frame.getTimestamp());
                                }

                                filter.queueFrame(frame);
                            }
                        } else {
                            output = AVPluginPlayer.this.getAudioSink();
                            if (output != null && frame != null) {
                                if (initialized) {
                                    output.setTimestamp(frame.getTimestamp());
                                }

                                output.queueFrame(frame);
                            }
                        }

                        boolean sync = AVPluginPlayer.this.progressController != null && AVPluginPlayer.this.progressController.isPrepared();
                        // Audio posts its timestamp as progress only when audio leads and the
                        // clock is not yet prepared to report on its own.
                        if (AVPluginPlayer.this.useAd && !sync) {
                            AVPluginPlayer.this.handler.removeMessages(AVPluginPlayer.TIMER_EVENT);
                            Message.obtain(AVPluginPlayer.this.handler, AVPluginPlayer.TIMER_EVENT, timestamp).sendToTarget();
                        }

                        if (!AVPluginPlayer.this.haltDecoders()) {
                            AVPluginPlayer.this.audioDecodeTask.decodeNow();
                            if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                                ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).decodeOnWorkers();
                            }
                        }
                    }

                    AVPluginPlayer.this.setAudioDecodeState(Status.playing);
                }

            }

            // This is the audio task's part of a reconnect. With a MultiPlayerController renderer,
            // only player 0 and controller 0 are released; otherwise the controller's output and
            // audio decoder are released. It then waits at the reconnect barrier.
            @Override
            public void onReleased() {
                AVPluginPlayer.this.logDebug("reconnect-2: A");
                Player ctrl = AVPluginPlayer.this.getPlayerController();
                if (ctrl != null) {
                    if (!(AVPluginPlayer.this.getAudioRenderer() instanceof MultiPlayerController)) {
                        AVPluginPlayer.FrameOutput audioTrackPlayer = ctrl.getController();
                        if (audioTrackPlayer != null) {
                            audioTrackPlayer.release();
                        }

                        Decoder decoder = ctrl.getAudioDecoder();
                        if (decoder != null) {
                            decoder.release();
                        }
                    } else {
                        AVPluginPlayer.FrameOutput audioTrackPlayer = ((MultiTrackAudioPlayer) AVPluginPlayer.this.getAudioSink()).getPlayer(0);
                        if (audioTrackPlayer != null) {
                            audioTrackPlayer.release();
                        }

                        Decoder decoder = ((MultiPlayerController) AVPluginPlayer.this.getAudioRenderer()).getController(0);
                        if (decoder != null) {
                            decoder.release();
                        }
                    }
                }

                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).releaseWorkers();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.reconnectBarrier);
            }

            // If audio is not ready, video becomes the leading track: useAd is cleared and the
            // clock is prepared without looping. The output receives the first frame, is
            // registered with the clock, and is timestamped at that frame (or 0).
            @Override
            public void onFrameDecoded(AudioResult result) {
                AVPluginPlayer.this.logDebug("prepared-1: A");
                long playTime = System.currentTimeMillis();
                AVPluginPlayer.AudioSync sync = new AVPluginPlayer.AudioSync();
                boolean active;
                if (result != null) {
                    active = result.isReady();
                    sync.setActive(active);
                    sync.setBuffering(!active);
                    sync.setPaused(!active);
                    sync.setSource(result.getFrame());
                    AVPluginPlayer.this.errorState.setErrorWhat(result.getError());
                } else {
                    AVPluginPlayer.this.errorState.setErrorWhat(0);
                }

                AVPluginPlayer.this.audioSync.reset();
                active = sync.isActive();
                if (AVPluginPlayer.this.progressController != null && !active) {
                    AVPluginPlayer.this.useAd = false;
                    AVPluginPlayer.this.progressController.prepare();
                    AVPluginPlayer.this.progressController.setLooping(AVPluginPlayer.this.useAd);
                }

                AVPluginPlayer.this.audioSync.setActive(active);
                AVPluginPlayer.this.audioSync.setBuffering(!active);
                AVPluginPlayer.this.audioSync.setPaused(false);
                // The position starts at the stored seek target. Example: prepareAt(-5) stored 0,
                // so audio starts at 0.
                AVPluginPlayer.this.audioSync.setPosition(AVPluginPlayer.this.decodeParams.getSeekTarget());
                if (AVPluginPlayer.this.getAudioSink() instanceof MultiTrackAudioPlayer) {
                    AudioTrackPlayer filter = ((MultiTrackAudioPlayer) AVPluginPlayer.this.getAudioSink()).getPlayer(0);
                    if (filter != null) {
                        filter.setFrame(sync.getSource());
                        AVPluginPlayer.this.progressController.setOptions(filter, true);
                        filter.setTimestamp(sync.getSource() != null ? sync.getSource().getTimestamp() : 0);
                    }
                } else {
                    AVPluginPlayer.FrameOutput output = AVPluginPlayer.this.getAudioSink();
                    if (output != null) {
                        output.setFrame(sync.getSource());
                        AVPluginPlayer.this.progressController.setOptions(output, true);
                        output.setTimestamp(sync.getSource() != null ? sync.getSource().getTimestamp() : 0);
                    }
                }

                AVPluginPlayer.this.setAudioDecodeState(Status.prepared);
                int playPos = active && result != null && result.getFrame() != null ? result.getFrame().getTimestamp() : 0;
                AVPluginPlayer.this.checkPreparedState(playPos);
                AVPluginPlayer.this.logDebug("prepared-2: A => " + active);
            }

            @Override
            public void onDestroy() {
                AVPluginPlayer.this.logDebug("onDestroy: A");
                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).destroyWorkers();
                }

                if (AVPluginPlayer.this.getAudioRenderer() instanceof AudioTrackSource) {
                    ((AudioTrackSource) AVPluginPlayer.this.getAudioRenderer()).onDestroy();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.destroyBarrier);
            }

            @Override
            public void onError() {
                AVPluginPlayer.this.logDebug("error: A");
                AVPluginPlayer.this.setAudioDecodeState(Status.error);
                AVPluginPlayer.this.checkErrorState();
                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).reportErrorToWorkers();
                }

            }

            @Override
            public void onPause() {
                AVPluginPlayer.this.logDebug("onPause: A");
                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).pauseWorkers();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.pauseBarrier);
            }

            @Override
            public void onResume() {
                AVPluginPlayer.this.logDebug("onResume: A");
                if (AVPluginPlayer.this.audioDecodeTask instanceof MultiAudioDecodeTaskProxy) {
                    ((MultiAudioDecodeTaskProxy) AVPluginPlayer.this.audioDecodeTask).resumeWorkers();
                }

                AVPluginPlayer.this.awaitBarrier(AVPluginPlayer.this.resumeBarrier);
            }
        });
        // The render thread is created only after both tasks exist, because its barrier parties
        // and surface handling assume they are in place. All states start at idle with no action.
        this.createRenderThread();
        this.setState(Status.idle);
        this.setAudioDecodeState(Status.idle);
        this.setVideoDecodeState(Status.idle);
        this.setAction(Action.none);
    }

    // Waits briefly until both audio and video have delivered their first frame (or ended).
    private void waitAvFirstFrame() {
        // Each track enters at most once per cycle. After two entries, later first-frame events
        // return at once.
        if (this.syncCounter.get() >= 2) {
            return;
        }
        this.syncCounter.incrementAndGet();
        if (this.isBusy()) {
            return;
        }

        try {
            if (this.isBusy()) {
                return;
            }

            // Polls every 2 ms for up to 1250 rounds (about 2.5 seconds). It stops early when each
            // track has either produced its first frame or reached its end, when an error is
            // present, or when the view becomes busy.
            int timeout = 0;
            while (!this.isBusy()) {
                boolean audioReady = this.audioSync.isPaused() || this.audioSync.isBuffering();
                boolean videoReady = this.videoSync.isPaused() || this.videoSync.isBuffering();
                if (audioReady && videoReady) {
                    break;
                }

                Thread.sleep(2L);
                if (++timeout >= 1250) {
                    break;
                }

                if (this.errorState.hasError()) {
                    this.logDebug("mAVError syncAVFirstFrame fail!!!");
                    this.logDebug("syncAVFirstFrame 结束同步 audioReady: " + this.audioSync.isPaused() + " " + this.audioSync.isBuffering() + " " + this.videoSync.isPaused() + " " + this.videoSync.isBuffering());
                    break;
                }
            }

            if (timeout >= 3000) {
                this.logDebug("syncAVFirstFrame fail!!!");
                this.logDebug("syncAVFirstFrame 结束同步 audioReady: " + this.audioSync.isPaused() + " " + this.audioSync.isBuffering() + " " + this.videoSync.isPaused() + " " + this.videoSync.isBuffering());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Audio leads only if it actually delivered a first frame. Example: the video track times
        // out waiting for an audio track that never started, so audioSync.isPaused() is false and
        // video drives progress.
        this.useAd = this.audioSync.isPaused();
        this.logDebug("syncAVFirstFrame 结束同步 audioReady: " + this.audioSync.isPaused() + " " + this.audioSync.isBuffering() + " " + this.videoSync.isPaused() + " " + this.videoSync.isBuffering());
    }

    /**
     * The view is non-opaque and fills the layout. SurfaceListener routes every surface event into
     * the render thread.
     */
    private void createTextureView(Context context) {
        this.textureView = new TextureView(context);
        this.textureView.setOpaque(false);
        this.textureView.setId(View.generateViewId());
        this.textureView.setSurfaceTextureListener(new SurfaceListener());
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        this.addView(this.textureView, lp);
    }

    /**
     * A null surface means the render thread keeps the surface it already has. Each task, and the
     * thread, then joins the resume barrier, whose action posts RESUMED.
     */
    private void dispatchResume(Object surface, int width, int height) {
        if (this.renderThread != null) {
            this.renderThread.resumeWithSurface(surface, width, height);
        }

        if (this.videoDecodeTask != null) {
            this.videoDecodeTask.onResume();
        }

        if (this.audioDecodeTask != null) {
            this.audioDecodeTask.onResume();
        }

    }

    private boolean isDestroyed() {
        return this.destroyed;
    }

    /**
     * The render thread is the third party of the reconnect barrier, and it joins here once it has
     * reattached.
     */
    private void onRenderReconnected() {
        this.logDebug("reconnected: RenderThread");
        this.awaitBarrier(this.reconnectBarrier);
    }

    private void onReconnectBarrier() {
        Message.obtain(this.handler, RECONNECTED).sendToTarget();
    }

    private void onDestroyBarrier() {
        Message.obtain(this.handler, STOP).sendToTarget();
    }

    @MainThread
    private void setAction(Action action) {
        this.logDebug("setAction: " + action);
        this.action = action;
    }

    private void setAudioDecodeState(Status status) {
        this.audioDecodeState = status;
    }

    /**
     * Example: when handlePrepareMsg runs while not busy, the field becomes null and the prepared
     * callback fires directly. During a lifecycle pause, preparedEvent is stored and runs on
     * resume.
     */
    private void setResumeEvent(Runnable event) {
        this.resumeEvent = !this.isBusy() ? null : event;
    }

    private void setState(Status state) {
        synchronized (this.stateLock) {
            this.state = state;
        }
    }

    private void setVideoDecodeState(Status status) {
        this.videoDecodeState = status;
    }

    private void onPauseBarrier() {
        Message.obtain(this.handler, LIFECYCLE_PAUSED).sendToTarget();
    }

    private void onResumeBarrier() {
        Message.obtain(this.handler, RESUMED).sendToTarget();
    }

    /**
     * Blocks the calling thread until every party has arrived. Interruption or a broken barrier is
     * only printed, so the caller goes on as if the barrier had tripped.
     */
    private void awaitBarrier(CyclicBarrier barrier) {
        if (barrier != null) {
            try {
                barrier.await();
            } catch (BrokenBarrierException | InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replays a queued command through its public entry point. That entry point checks the busy
     * state and the current action again, so the command can be queued once more. For reconnect,
     * the pending controller is taken and cleared before setController, so setController sees it
     * as a new controller.
     */
    private boolean handleActionMsg(Message msg) {
        Action action = Action.getAction(msg.what);
        this.logDebug("MsgPool 消息处理: " + action);
        switch (action) {
            case prepare:
                this.prepareAt(msg.arg1);
                break;
            case play:
                this.play();
                break;
            case pause:
                this.pausePlayback();
                break;
            case seek:
                this.seekInternal(msg.arg1, msg.arg2 == 1);
                break;
            case reconnect:
                Player pending = this.pendingController;
                this.pendingController = null;
                this.setController(pending);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Runs on the main looper, where every overall state change and every listener callback
     * happens. Each message type has its own handler below.
     */
    private boolean handleMainMsg(Message msg) {
        switch (msg.what) {
            case PREPARED:
                this.handlePrepareMsg((Integer) msg.obj);
                break;
            case PAUSED:
                this.handlePausedMsg();
                break;
            case TIMER_EVENT:
                this.handleProgressMsg((Integer) msg.obj);
                break;
            case COMPLETED:
                this.handleCompleteMsg();
                break;
            case SEEK_COMPLETE:
                this.handleSeekEndMsg();
                break;
            case RECONNECTED:
                this.handleReconnectedMsg();
                break;
            case ERROR:
                this.handleErrorMsg((ErrorState) msg.obj);
                break;
            case STOP:
                this.handleDestroy();
                break;
            case RESUMED:
                this.handleResumeMsg();
                break;
            case LIFECYCLE_PAUSED:
                this.handlePauseMsg();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Pause has finished on the tracks. A pending pause action is completed, but the callback is
     * skipped while another action is still pending or after stop. While busy, only the deferred
     * event is kept.
     */
    private void handlePausedMsg() {
        this.setState(Status.paused);
        if (this.getAction() == Action.pause) {
            this.progressController.setPrepared(false);
            this.setAction(Action.none);
        }

        this.setResumeEvent(this.pauseEvent);
        boolean skipCallback = this.getAction() != Action.none;
        skipCallback = skipCallback || this.getState() == Status.stopped;
        PlaybackListener callback = this.getPlaybackCallback();
        if (!this.isBusy()) {
            if (this.videoSync.isActive()) {
                this.flushPendingResume();
            }

            if (!skipCallback && callback != null) {
                this.logDebug("pausedMsg: 回调onPause()");
                callback.onPause();
            }

            this.drainPoolIfIdle(false);
        }

        this.logDebug("pauseMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    /**
     * All parties have paused. The barrier is reset for the next round. A state that was playing
     * or seeking becomes paused, and the event that restores it is remembered; a prepared state
     * becomes paused with no event.
     */
    private void handlePauseMsg() {
        this.pauseBarrier.reset();
        Status playerState = this.getState();
        if (playerState == Status.prepared) {
            this.setState(Status.paused);
        } else if (playerState == Status.playing || playerState == Status.seekEnd || playerState == Status.seek) {
            this.setState(Status.paused);
            this.setResumeEvent(playerState == Status.playing ? this.resumeEventAction : this.seekEndEvent);
        }

        this.logDebug("onPauseMsg: 完成 onPause 逻辑");
        this.logDebug("onPauseMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    private void handleResumeMsg() {
        this.resumeBarrier.reset();
        // A nested pause is still active, so the resume ends early and the view stays busy.
        if (this.pauseDepth.get() > 0 && this.pauseDepth.decrementAndGet() > 0) {
            this.logDebug("onResumeMsg: 仍处于 onPause 状态，提前结束 onResume 逻辑");
            return;
        }
        this.paused = false;
        // A queued reconnect takes priority: the deferred event is dropped, because the new
        // controller will be prepared again from scratch.
        if (this.msgPool.peekWhat() == Action.reconnect.getValue()) {
            this.logDebug("onResumeMsg: 需重新连接 control，提前结束 onResume 逻辑");
            this.resumeEvent = null;
            this.notifyAction();
            return;
        }
        if (this.resumeEvent != null) {
            this.logDebug("onResumeMsg: 需恢复播放状态，提前结束 onResume 逻辑");
            this.resumeEvent.run();
            this.resumeEvent = null;
            this.syncRenderFrame();
        } else {
            this.logDebug("onResumeMsg: 完成 onResume 逻辑");
            Status state = this.getState();
            // A still frame is redrawn unless flushPendingResume already redrew it.
            if ((state == Status.paused || state == Status.completed) && !this.flushPendingResume()) {
                this.syncRenderFrame();
            }

            this.notifyAction();
        }

        this.logDebug("onResumeMsg getMsgPoolSize: " + this.getMsgPoolSize());
        if (this.progressController != null) {
            this.progressController.prepare();
        }

        // Clearing the first-frame markers makes the next frames of both tracks synchronize again
        // through waitAvFirstFrame.
        this.resetSyncCounters();
    }

    /**
     * Both tracks are prepared. The leading track and the durations are chosen from the decoders.
     * Example: audio 10000 and video 8000 give useAd true and a duration of 10000; audio 0 gives
     * useAd false; a null controller keeps useAd true and all durations 0.
     */
    private void handlePrepareMsg(int startPos) {
        if (this.getAction() == Action.prepare) {
            this.setAction(Action.none);
        }

        this.resetSync();
        this.resetSyncCounters();
        this.targetPosition = (long) this.decodeParams.getSeekTarget();
        this.seekPosition = 0L;
        this.maxDuration = 0L;
        this.audioDuration = 0L;
        this.videoDuration = 0L;
        this.useAd = true;
        DecoderPair controller = this.getPlayerController();
        if (controller != null) {
            Decoder audioDecoder = controller.getAudioDecoder();
            Decoder videoDecoder = controller.getVideoDecoder();
            int audioDuration = 0;
            if (audioDecoder != null) {
                audioDuration = audioDecoder.getDuration();
            }

            int videoDuration = 0;
            if (videoDecoder != null) {
                videoDuration = videoDecoder.getDuration();
            }

            this.useAd = audioDuration > 0 && audioDuration >= videoDuration;
            this.logDebug("mUseAD====>" + this.useAd);
            this.maxDuration = (long) Math.max(audioDuration, videoDuration);
            this.videoDuration = (long) videoDuration;
            this.audioDuration = (long) audioDuration;
            if (this.progressController != null) {
                this.progressController.setLooping(this.useAd);
                this.progressController.reset();
                this.progressController.setSize(audioDuration, videoDuration);
                if (videoDecoder != null) {
                    this.progressController.setSpeed(videoDecoder.getFrameRate());
                }

                if (audioDecoder != null) {
                    this.progressController.setVolume(audioDecoder.getFrameRate());
                }

                this.progressController.configureBuffer(this.progressController.isPlaying(), startPos);
            }
        }

        this.setResumeEvent(this.preparedEvent);
        this.videoDecodeTask.setSuspended(false);
        this.audioDecodeTask.setSuspended(false);
        // Another prepare waiting at the head of the pool supersedes this one, so its prepared
        // callback is skipped.
        boolean pausing = this.msgPool.peekWhat() == Action.prepare.value;
        boolean initializing = this.getAction() != Action.none;
        if (!this.isBusy()) {
            if (!initializing && !pausing) {
                boolean halted = this.haltDecoders();
                if (halted) {
                    this.setState(Status.idle);
                    this.msgPool.clear();
                } else {
                    this.setState(Status.prepared);
                    PlaybackListener callback = this.getPlaybackCallback();
                    if (callback != null) {
                        this.logDebug("preparedMsg: 回调onPrepare()");
                        callback.onPrepared(this);
                    }
                }
            }

            this.notifyAction();
        }

        this.logDebug("prepareMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    /**
     * A seek overrides a pending play. Once the seek action is cleared, the callback fires only if
     * no other action is still pending.
     */
    private void handleSeekEndMsg() {
        if (this.getAction() == Action.play) {
            this.logDebug("被seek干掉的play重置");
            this.setAction(Action.none);
        }

        if (this.getAction() == Action.seek) {
            this.setAction(Action.none);
        }

        boolean otherAction = this.getAction() != Action.none;
        if (!this.isBusy()) {
            if (!otherAction) {
                this.setState(Status.paused);
                if (this.videoSync.isActive()) {
                    this.flushPendingResume();
                }

                this.seekPosition = 0L;
                SeekListener callback = this.getSeekCallback();
                if (callback != null) {
                    this.logDebug("seekEndMsg: 回调onSeek()");
                    callback.onSeekEnd(this);
                }
            }

            this.drainPoolIfIdle(false);
        }

    }

    /**
     * The first progress tick after play confirms that playback has started: the play action ends
     * and the next queued command is released.
     */
    private void handleProgressMsg(int progress) {
        if (this.getAction() == Action.play) {
            this.progressController.setPrepared(true);
            this.setAction(Action.none);
            this.notifyAction();
        }

        boolean otherAction = this.getAction() != Action.none;
        if (!this.isBusy() && !otherAction) {
            this.setState(Status.playing);
            PlaybackListener callback = this.getPlaybackCallback();
            if (callback != null) {
                callback.onPlay(progress);
            }

        }
    }

    /**
     * The clock's prepared flag is cleared on completion. The complete callback is skipped if
     * another action is pending, or if the view has been stopped or is in the middle of a seek.
     */
    private void handleCompleteMsg() {
        if (this.getAction() == Action.play) {
            this.setAction(Action.none);
        }

        this.setResumeEvent(this.completeEvent);
        boolean skipCallback = this.getAction() != Action.none;
        skipCallback = skipCallback || this.getState() == Status.stopped || this.getState() == Status.seek;
        if (this.progressController != null) {
            this.progressController.setPrepared(false);
        }

        if (!this.isBusy()) {
            if (!skipCallback) {
                this.setState(Status.completed);
                if (this.videoSync.isActive()) {
                    this.flushPendingResume();
                }

                PlaybackListener callback = this.getPlaybackCallback();
                if (callback != null) {
                    this.logDebug("completedMsg: onEnd()");
                    callback.onComplete(this);
                }
            }

            this.drainPoolIfIdle(false);
        }

        this.logDebug("completeMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    /**
     * Errors are reported only while the view is live and not stopped. Either way the pending
     * action is dropped and the halt guard is cleared.
     */
    private void handleErrorMsg(ErrorState errorState) {
        boolean notStopped = this.getState() != Status.stopped;
        if (!this.isDestroyed() && notStopped) {
            this.setState(Status.error);
            ErrorListener callback = this.getErrorCallback();
            if (callback != null) {
                this.logDebug("errorMsg: 回调onError()");
                callback.onError(errorState.errorCode, errorState.errorWhat);
            }
        }

        this.setAction(Action.none);
        if (this.progressController != null) {
            this.progressController.setPrepared(false);
        }

        this.haltDecoding = false;
        this.logDebug("errorMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    /**
     * Every party has released the old resources, so the pending controller becomes current. While
     * busy, the connect callback is deferred through reconnectEvent.
     */
    private void handleReconnectedMsg() {
        this.reconnectBarrier.reset();
        if (this.getAction() == Action.reconnect) {
            this.setAction(Action.none);
            this.msgPool.resetLastHandledWhat();
        }

        boolean idle = !this.isBusy();
        if (idle) {
            this.setState(Status.idle);
        } else {
            this.setResumeEvent(this.reconnectEvent);
        }

        this.controller = this.pendingController;
        this.pendingController = null;
        this.logDebug("reconnectedMsg: 播放器重新关联 control 并释放旧 control 资源");
        ConnectionListener callback = this.getReconnectCallback();
        if (idle && callback != null) {
            this.logDebug("reconnectedMsg: 回调onConnect()");
            callback.onConnect();
        }

        this.notifyAction();
        this.logDebug("reconnectMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    /**
     * Runs on the main thread after the decode tasks and the render thread have all joined the
     * destroy barrier, so nothing is still decoding when resources are released.
     */
    private void handleDestroy() {
        this.destroyBarrier.reset();
        this.releaseAll();
        this.logDebug("onDestroyMsg: 完成内部资源释放");
        this.logDebug("onDestroyMsg getMsgPoolSize: " + this.getMsgPoolSize());
    }

    private void checkErrorState() {
        if (this.getVideoDecodeState() == Status.error && this.getAudioDecodeState() == Status.error) {
            Message.obtain(this.handler, ERROR, this.errorState).sendToTarget();
        }

    }

    /**
     * Only active tracks count. Example: with video inactive and audio completed, the result is
     * true; with both tracks active, both must be completed. When the result is true, positions
     * and first-frame markers are reset before COMPLETED is posted.
     */
    private void checkPlaybackComplete() {
        boolean videoActive = this.videoSync.isActive();
        boolean audioActive = this.audioSync.isActive();
        boolean sync = true;
        if (videoActive && audioActive) {
            sync = this.getAudioDecodeState() == Status.completed && this.getVideoDecodeState() == Status.completed;
        } else if (videoActive ? this.getVideoDecodeState() != Status.completed : this.getAudioDecodeState() != Status.completed) {
            sync = false;
        }

        if (sync) {
            this.setAudioDecodeState(Status.idle);
            this.setVideoDecodeState(Status.idle);
            this.resetSync();
            this.resetSyncCounters();
            this.seekPosition = 0L;
            this.targetPosition = 0L;
            this.audioSync.setPosition(0);
            Message.obtain(this.handler, COMPLETED).sendToTarget();
        }

    }

    /**
     * Uses the same active-track rule as checkPlaybackComplete, but the test is for paused.
     */
    private void checkPausedState() {
        boolean videoActive = this.videoSync.isActive();
        boolean audioActive = this.audioSync.isActive();
        if (videoActive && audioActive) {
            if (this.getAudioDecodeState() == Status.paused && this.getVideoDecodeState() == Status.paused) {
                Message.obtain(this.handler, PAUSED).sendToTarget();
            }
        } else if (videoActive) {
            if (this.getVideoDecodeState() == Status.paused) {
                Message.obtain(this.handler, PAUSED).sendToTarget();
            }
        } else if (this.getAudioDecodeState() == Status.paused) {
            Message.obtain(this.handler, PAUSED).sendToTarget();
        }

    }

    /**
     * Unlike the other checks, this one needs both tracks in the prepared state, because each
     * callback records prepared even for an inactive track. An error found at that point turns the
     * result into ERROR.
     */
    private void checkPreparedState(int playStart) {
        if (this.getAudioDecodeState() == Status.prepared && this.getVideoDecodeState() == Status.prepared) {
            this.setAudioDecodeState(Status.idle);
            this.setVideoDecodeState(Status.idle);
            this.syncCounter.set(0);
            if (this.errorState.hasError()) {
                this.setState(Status.error);
                Message.obtain(this.handler, ERROR, this.errorState).sendToTarget();
            } else {
                Message.obtain(this.handler, PREPARED, playStart).sendToTarget();
            }
        }

    }

    public void syncRenderFrame() {
        this.syncRender(true);
    }

    /**
     * The check flag is passed to the render thread inverted. Callers that flush a pending resume
     * pass false.
     */
    private void syncRender(boolean checkSync) {
        if (this.renderThread != null && this.videoSync != null) {
            this.syncRenderData();
            this.renderThread.scheduleSeek(this.videoSync.getSource(), !checkSync, 0L);
        }

    }

    /**
     * Before drawing, a RenderData source gets the current frame's image as its background, or
     * null when the current frame is not RenderData.
     */
    private void syncRenderData() {
        if (this.videoSync.getSource() instanceof RenderData) {
            RenderData render = (RenderData) this.videoSync.getSource();
            if (this.currentFrame instanceof RenderData) {
                render.bg = ((RenderData) this.currentFrame).current;
            } else {
                render.bg = null;
            }
        }

    }

    /**
     * Returns true for as long as an error is present. Only the first call per error pauses and
     * restarts the clock and asks both tasks to stop.
     */
    protected boolean haltDecoders() {
        if (this.errorState.hasError()) {
            if (!this.haltDecoding) {
                this.haltDecoding = true;
                if (this.progressController != null) {
                    this.progressController.pause();
                    this.progressController.start();
                }

                this.videoDecodeTask.requestStop();
                this.audioDecodeTask.requestStop();
            }

            return true;
        }
        return false;
    }

    private void resetSyncCounters() {
        this.audioSync.setPaused(false);
        this.videoSync.setPaused(false);
        this.syncCounter.set(0);
    }

    private void startProgress() {
        if (this.progressController != null) {
            this.progressController.setPrepared(true);
        }

    }

    /**
     * There are three cases. When busy, the seek is queued. When nothing is handled or pending, it
     * runs. When a different command is in flight, it is queued. When a seek is already in flight,
     * the new one runs at once with a fresh id, and queued seeks are removed, so the latest target
     * wins.
     */
    private void seekInternal(int targetPos, boolean lastFrame) {
        if (!this.isDestroyed()) {
            if (this.isBusy()) {
                this.logDebug("缓存 seek 指令 to pool");
                this.postMessage(Action.seek, null, targetPos, lastFrame ? 1 : 0);
            } else {
                int handlingWhat = this.msgPool.getLastHandledWhat();
                Action action = this.getAction();
                if (handlingWhat <= 0 && action == Action.none) {
                    int seekId = this.seekId.incrementAndGet();
                    this.setAction(Action.seek);
                    this.setState(lastFrame ? Status.seekEnd : Status.seek);
                    this.targetPosition = (long) targetPos;
                    if (this.progressController != null) {
                        this.progressController.prepare();
                    }

                    this.removeQueued(Action.seek);
                    this.audioDecodeTask.seek(targetPos, seekId, lastFrame);
                    this.videoDecodeTask.seek(targetPos, seekId, lastFrame);
                    if (this.progressController != null) {
                        this.progressController.setPrepared(false);
                    }
                } else if (handlingWhat != Action.seek.getValue() && action != Action.seek) {
                    this.logDebug("缓存 seek 指令 to pool");
                    this.postMessage(Action.seek, null, targetPos, lastFrame ? 1 : 0);
                } else {
                    int seekId = this.seekId.incrementAndGet();
                    this.setAction(Action.seek);
                    this.setState(lastFrame ? Status.seekEnd : Status.seek);
                    this.targetPosition = (long) targetPos;
                    if (this.progressController != null) {
                        this.progressController.prepare();
                    }

                    this.removeQueued(Action.seek);
                    this.audioDecodeTask.seek(targetPos, seekId, lastFrame);
                    this.videoDecodeTask.seek(targetPos, seekId, lastFrame);
                    if (this.progressController != null) {
                        this.progressController.setPrepared(false);
                    }
                }
            }

        }
    }

    /**
     * Same active-track rule as completion, tested against seekEnd. Both tracks then go to paused,
     * and SEEK_COMPLETE is posted.
     */
    private void checkSeekComplete() {
        boolean videoActive = this.videoSync.isActive();
        boolean audioActive = this.audioSync.isActive();
        boolean sync = true;
        if (videoActive && audioActive) {
            sync = this.getAudioDecodeState() == Status.seekEnd && this.getVideoDecodeState() == Status.seekEnd;
        } else if (videoActive ? this.getVideoDecodeState() != Status.seekEnd : this.getAudioDecodeState() != Status.seekEnd) {
            sync = false;
        }

        if (sync) {
            this.setAudioDecodeState(Status.paused);
            this.setVideoDecodeState(Status.paused);
            this.resetSync();
            this.resetSyncCounters();
            Message.obtain(this.handler, SEEK_COMPLETE).sendToTarget();
        }

    }

    private void resetSync() {
        this.audioSync.setBuffering(false);
        this.videoSync.setBuffering(false);
    }

    /**
     * Drains one queued command even while an action is still set. It is called when an action has
     * just finished.
     */
    private void notifyAction() {
        this.drainPoolIfIdle(true);
    }

    private void removeQueued(Action action) {
        if (this.msgPool != null) {
            this.msgPool.removeMessages(action.getValue());
        }

    }

    /**
     * With ignorePending false, a queued command runs only when no action is pending.
     */
    private void drainPoolIfIdle(boolean ignorePending) {
        if (this.msgPool != null) {
            if (ignorePending || this.getAction() == Action.none) {
                this.msgPool.processNext();
            }

        }
    }

    /**
     * Commands posted before initialize() are dropped, because the pool does not exist yet.
     */
    private void postMessage(Action action, Object msgData, int arg1, int arg2) {
        if (this.msgPool != null) {
            Message msg = Message.obtain(this.handler);
            msg.what = action.getValue();
            msg.obj = msgData;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            this.msgPool.enqueue(msg);
        }
    }

    private void postAction(Action action) {
        this.postMessage(action, null, 0, 0);
    }

    private void releaseResources() {
        if (this.videoSync != null) {
            this.videoSync.reset();
        }

        if (this.audioSync != null) {
            this.audioSync.reset();
        }

        if (this.decodeParams != null) {
            this.decodeParams.reset();
        }

        if (this.msgPool != null) {
            this.msgPool.clear();
        }

        this.resumeEvent = null;
    }

    /**
     * Releases both tasks and removes every pending main-thread message. Messages posted before
     * this point are lost, and later surface events are ignored.
     */
    private void cancelDecoders() {
        if (this.videoDecodeTask != null) {
            this.videoDecodeTask.releaseAll();
        }

        if (this.audioDecodeTask != null) {
            this.audioDecodeTask.releaseAll();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.textureView != null) {
            this.textureView.setSurfaceTextureListener(null);
        }

    }

    /**
     * Runs the release steps in order: controllers, then gesture wiring, then tasks and messages,
     * then sync state. Disabling the render thread stops it from being created again, and
     * destroyed stays true, so initialize() does nothing afterwards.
     */
    private void releaseAll() {
        this.logDebug("release: 释放资源");
        if (this.controllers != null) {
            Iterator<Player> iterator = this.controllers.iterator();

            while (iterator.hasNext()) {
                this.releaseController(iterator.next());
                iterator.remove();
            }
        }

        this.gestureListener = null;
        if (this.gestureDetector != null) {
            this.gestureDetector.setListener(null);
        }

        this.cancelDecoders();
        this.releaseResources();
        this.renderThreadEnabled = false;
        this.initialized = false;
        this.setOnClickListener(null);
    }

    private void releaseController(Player controller) {
        if (controller != null) {
            Decoder videoDecoder = controller.getVideoDecoder();
            if (videoDecoder != null) {
                videoDecoder.release();
            }

            Decoder audioDecoder = controller.getAudioDecoder();
            if (audioDecoder != null) {
                audioDecoder.release();
            }

            controller.release();
        }

    }

    /**
     * Returns whether a pending resume was flushed, so that handleResumeMsg can avoid drawing
     * twice.
     */
    private boolean flushPendingResume() {
        if (this.resumePending) {
            this.syncRender(false);
        }

        return this.resumePending;
    }

    protected Action getAction() {
        return this.action;
    }

    /**
     * The listeners are the controller's sub-objects cast to listener types. A controller whose
     * object does not implement the interface causes a ClassCastException when the callback is
     * looked up.
     */
    private PlaybackListener getPlaybackCallback() {
        TimingProvider controller = this.getPlayerController();
        return controller != null ? (PlaybackListener) controller.getTiming() : null;
    }

    private SeekListener getSeekCallback() {
        SettingsProvider controller = this.getPlayerController();
        return controller != null ? (SeekListener) controller.getSettings() : null;
    }

    private ErrorListener getErrorCallback() {
        EventProvider controller = this.getPlayerController();
        return controller != null ? (ErrorListener) controller.getEvents() : null;
    }

    private ConnectionListener getReconnectCallback() {
        OutputProvider controller = this.getPlayerController();
        return controller != null ? (ConnectionListener) controller.getOutput() : null;
    }

    protected FrameOutput getAudioSink() {
        ControllerProvider controller = this.getPlayerController();
        return controller != null ? (FrameOutput) controller.getController() : null;
    }

    /**
     * Reads the controller field directly. A lifecycle object that is not a FilterHost disables
     * all gesture transforms.
     */
    private FrameTransformer getFilterCallback() {
        if (this.controller != null) {
            SurfaceSink surface = this.controller.getLifecycle();
            if (surface instanceof FilterHost) {
                return ((FilterHost) surface).getFilterGroup();
            }
        }

        return null;
    }

    private FrameBase getCurrentFrame() {
        if (this.controller != null) {
            SurfaceSink surface = this.controller.getLifecycle();
            if (surface instanceof FilterHost) {
                return ((FilterHost) surface).getFrame();
            }
        }

        return null;
    }

    /**
     * The argument is inverted: true disables the detector.
     */
    public void setGestureDetectorStatus(boolean status) {
        this.gestureDetector.setEnabled(!status);
    }

    public void setGestureListener(GestureCallback listener) {
        this.gestureListener = listener;
    }

    public void setLifeCycle(boolean enable) {
        this.lifeCycleEnabled = enable;
    }

    public void setDepositSurfaceTexture(boolean depositSurface) {
        this.depositSurfaceTexture = depositSurface;
    }

    /**
     * Host activity lifecycle (registered when lifeCycleEnabled): pause, resume and destroy go to
     * the ILife methods.
     */
    @Override
    public void onStateChanged(@NonNull androidx.lifecycle.LifecycleOwner source, @NonNull androidx.lifecycle.Lifecycle.Event event) {
        if (event == androidx.lifecycle.Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == androidx.lifecycle.Lifecycle.Event.ON_DESTROY) {
            onDestroy();
        }
    }

    @Override
    public void onResume() {
        // Acts only after a matching onPause. If the TextureView has a surface it is reused; if
        // not, a deposited texture is reattached; if neither exists, the resume waits for
        // onSurfaceTextureAvailable with the view forced visible so a surface can be created.
        if (this.pauseDepth.get() <= 0) {
            return;
        }
        if (this.renderThreadEnabled) {
            if (this.textureView != null && this.textureView.isAvailable()) {
                this.logDebug("纹理存在");
                this.dispatchResume(null, this.textureView.getMeasuredWidth(), this.textureView.getMeasuredHeight());
            } else if (this.savedSurfaceTexture != null) {
                this.logDebug("r纹理不存在，手动setSurfaceTexture: " + this.savedSurfaceTexture);
                this.textureView.setSurfaceTexture(this.savedSurfaceTexture);
                this.dispatchResume(null, this.textureView.getMeasuredWidth(), this.textureView.getMeasuredHeight());
            } else {
                this.surfaceWaiting = true;
                this.savedVisibility = this.getVisibility();
                this.setVisibility(View.VISIBLE);
                this.logDebug("onResume: 需要等待 onSurfaceTextureAvailable()");
            }
        } else {
            this.logDebug("onResume: ");
            this.dispatchResume(null, 0, 0);
        }
    }

    protected AudioDecoder getAudioRenderer() {
        DecoderPair controller = this.getPlayerController();
        return controller != null ? controller.getAudioDecoder() : null;
    }

    protected VideoDecoder getVideoRenderer() {
        DecoderPair controller = this.getPlayerController();
        return controller != null ? controller.getVideoDecoder() : null;
    }

    /**
     * Runs once per view. Without it the sync objects, barriers, handler and pool are null, and
     * every command fails or is dropped.
     */
    public void initialize() {
        if (!this.destroyed && !this.initialized) {
            this.initialized = true;
            this.videoSync = new AVPluginPlayer.VideoSync();
            this.audioSync = new AVPluginPlayer.AudioSync();
            this.errorState = new AVPluginPlayer.ErrorState();
            this.initPipeline();
            this.msgPool = new MessageQueue(this.msgCallback);
            Context context = this.getContext();
            if (this.lifeCycleEnabled && context instanceof FragmentActivity) {
                ((FragmentActivity) context).getLifecycle().addObserver(this);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Acts only once. Destroying the pool, the tasks and the render thread makes each of them
        // join the destroy barrier, whose action posts STOP so that releaseAll runs on the main
        // thread.
        if (!this.destroyed) {
            if (this.progressController != null) {
                this.progressController.destroy();
            }

            this.logDebug("onDestroy: 生命方法");
            this.destroyed = true;
            Context context = this.getContext();
            if (this.lifeCycleEnabled && context instanceof FragmentActivity) {
                ((FragmentActivity) context).getLifecycle().removeObserver(this);
            }

            if (this.getAction() != Action.stop && this.getState() != Status.stopped) {
                this.setAction(Action.stop);
                this.setState(Status.stopped);
                this.msgPool.release();
                this.audioDecodeTask.onDestroy();
                this.videoDecodeTask.onDestroy();
                this.releaseSurface();
                if (this.renderThread != null) {
                    this.renderThread.requestDestroy();
                }

            }
        }
    }

    /**
     * The start source goes to the audio task and the end source to the video task, as prepareAt
     * shows. Resetting the params also sets the seek target back to 0.
     */
    public void setDecodeSources(MediaSource2 startSource, MediaSource2 endSource) {
        if (this.decodeParams == null) {
            this.decodeParams = new AVPluginPlayer.DecodeParams();
        }

        this.decodeParams.reset();
        this.decodeParams.setStartSource(startSource);
        this.decodeParams.setEndSource(endSource);
    }

    public long getDuration() {
        return this.maxDuration;
    }

    public long getVideoDuration() {
        return this.videoDuration;
    }

    public long getAudioDuration() {
        return this.audioDuration;
    }

    /**
     * Without a render thread or sync object the frame is discarded. Otherwise it becomes the
     * background of the next RenderData and is redrawn at once.
     */
    public void setCurrentFrame(Frame frame) {
        if (this.renderThread != null && this.videoSync != null) {
            this.currentFrame = frame;
            this.syncRenderData();
            this.syncRenderFrame();
        } else {
            this.currentFrame = null;
        }

    }

    /**
     * While busy, or while a reconnect is running, queued commands are discarded and the reconnect
     * is queued. Otherwise the first controller attaches immediately. A replacement becomes
     * pending, and releasing both tasks starts the barrier-driven reconnect that ends in
     * handleReconnectedMsg.
     */
    public void setController(Player controller) {
        if (controller != null && !this.isDestroyed() && this.controller != controller) {
            int handlingWhat = this.msgPool.getLastHandledWhat();
            Action action = this.getAction();
            if (this.isBusy() || handlingWhat == Action.reconnect.getValue() || action == Action.reconnect) {
                this.msgPool.clear();
                this.pendingController = controller;
                this.postAction(Action.reconnect);
            } else {
                this.setAction(Action.reconnect);
                this.setState(Status.idle);
                this.msgPool.resetLastHandledWhat();
                this.msgPool.clear();
                if (this.controller == null) {
                    this.controller = controller;
                    this.setAction(Action.none);
                } else if (this.controller != controller) {
                    this.pendingController = controller;
                }

                if (this.controllers != null) {
                    this.controllers.add(controller);
                }

                controller.attach(this.getContext());
                if (this.getAction() == Action.reconnect) {
                    if (this.progressController != null) {
                        this.progressController.pause();
                        this.progressController.start();
                    }

                    this.videoDecodeTask.releaseAll();
                    this.audioDecodeTask.releaseAll();
                }
            }

        }
    }

    /**
     * A completed player restarts from the start through requestStart. A prepared, paused or
     * seek-ended player resumes with decodeNow. A playing player ignores the call. The action
     * stays play until the first progress tick.
     */
    @Override
    public void play() {
        if (!this.isDestroyed()) {
            if (this.isBusy()) {
                this.logDebug("缓存 play 指令 to pool");
                this.postAction(Action.play);
            } else {
                int handlingWhat = this.msgPool.getLastHandledWhat();
                Action action = this.getAction();
                Status state = this.getState();
                boolean mustQueue = handlingWhat > 0 || action != Action.none;
                if (!mustQueue) {
                    if (state == Status.completed) {
                        this.logDebug("replay 指令");
                        if (this.progressController != null) {
                            this.progressController.prepare();
                        }

                        this.setAction(Action.play);
                        this.seekPosition = 0L;
                        this.removeQueued(Action.play);
                        this.removeQueued(Action.pause);
                        this.audioDecodeTask.requestStart();
                        this.videoDecodeTask.requestStart();
                    } else if (state != Status.playing) {
                        this.logDebug("play 指令");
                        if (this.progressController != null) {
                            this.progressController.prepare();
                        }

                        this.setAction(Action.play);
                        this.removeQueued(Action.play);
                        this.removeQueued(Action.pause);
                        this.audioDecodeTask.decodeNow();
                        this.videoDecodeTask.decodeNow();
                    }
                } else {
                    this.logDebug("缓存 play 指令 to pool");
                    this.postAction(Action.play);
                }

            }
        }
    }

    /**
     * A pending play is dropped so that the pause can run. An already-paused player posts PAUSED
     * again so that listeners still receive onPause.
     */
    public void pausePlayback() {
        if (!this.isDestroyed()) {
            if (this.isBusy()) {
                this.logDebug("缓存 pause 指令 to pool");
                this.postAction(Action.pause);
            } else {
                int handlingWhat = this.msgPool.getLastHandledWhat();
                Action action = this.getAction();
                Status state = this.getState();
                if (action == Action.play) {
                    this.logDebug("play被?干掉的重置");
                    this.setAction(Action.none);
                    action = Action.none;
                }

                boolean mustQueue = handlingWhat > 0 || action != Action.none;
                if (!mustQueue) {
                    if (state != Status.paused) {
                        this.logDebug("pause 暂停");
                        this.setAction(Action.pause);
                        this.removeQueued(Action.play);
                        this.removeQueued(Action.pause);
                        this.audioDecodeTask.requestStop();
                        this.videoDecodeTask.requestStop();
                        if (this.progressController != null) {
                            this.progressController.setPrepared(false);
                        }
                    } else {
                        Message.obtain(this.handler, PAUSED).sendToTarget();
                    }
                } else {
                    this.logDebug("缓存 pause 指令 to pool");
                    this.postAction(Action.pause);
                }

            }
        }
    }

    public void seekToFrame(int position) {
        this.seekInternal(position, true);
    }

    public void prepareDefault() {
        this.prepareAt(0);
    }

    /**
     * Both tasks are suspended until handlePrepareMsg resumes them, so no frame plays before the
     * prepared state. Example: startPos -5 stores a seek target of 0 but passes -5 to both tasks.
     */
    public void prepareAt(int startPos) {
        if (!this.isDestroyed()) {
            if (this.isBusy()) {
                this.logDebug("缓存 prepare 指令 to pool");
                this.postMessage(Action.prepare, null, startPos, 0);
            } else {
                if (this.progressController != null) {
                    this.progressController.reset();
                }

                int handlingWhat = this.msgPool.getLastHandledWhat();
                Action action = this.getAction();
                boolean mustQueue = handlingWhat > 0 || action != Action.none;
                if (!mustQueue) {
                    this.logDebug("prepare 指令");
                    if (this.progressController != null) {
                        this.progressController.setPrepared(false);
                    }

                    this.setAction(Action.prepare);
                    this.decodeParams.setSeekTarget(Math.max(0, startPos));
                    this.videoDecodeTask.setSuspended(true);
                    this.audioDecodeTask.setSuspended(true);
                    this.audioDecodeTask.prepare(this.decodeParams.getStartSource(), startPos);
                    this.videoDecodeTask.prepare(this.decodeParams.getEndSource(), startPos);
                    if (this.progressController != null) {
                        this.progressController.setAutoPlay(this.getVideoRenderer() != null);
                        this.progressController.setRepeat(this.getAudioRenderer() != null);
                    }
                } else {
                    this.logDebug("缓存 prepare 指令 to pool");
                    this.postMessage(Action.prepare, null, startPos, 0);
                }

            }
        }
    }

    public void setDebugMode(boolean enable) {
        this.debugMode = enable;
    }

    public Bitmap getTextureBitmap() {
        return this.textureView != null && this.textureView.isAvailable() ? this.textureView.getBitmap() : null;
    }

    @Override
    public void onPause() {
        // Acts only when not already paused. It sets the depth to 1 and the busy flag, then asks
        // each task and the render thread to pause; each of them joins the pause barrier.
        if (this.pauseDepth.get() <= 0) {
            if (this.progressController != null) {
                this.progressController.prepare();
            }

            this.pauseDepth.set(0);
            this.logDebug("onPause: 生命方法");
            this.paused = true;
            this.pauseDepth.incrementAndGet();
            if (this.videoDecodeTask != null) {
                this.videoDecodeTask.onPause();
            }

            if (this.audioDecodeTask != null) {
                this.audioDecodeTask.onPause();
            }

            if (this.renderThread != null) {
                this.renderThread.pauseRendering();
            }

        }
    }

    public void cancelResume() {
        this.resumePending = false;
        if (this.renderThread != null) {
            this.renderThread.cancelPendingSeek();
        }

    }

    /**
     * In a still state, the current frame is redrawn at once. The flag stays set so that later
     * pause, seek-end or complete handling redraws again.
     */
    public void markResumePending() {
        Status playerState = this.getState();
        boolean resumed = playerState == Status.paused || playerState == Status.completed || playerState == Status.prepared;
        if (!this.isBusy() && resumed) {
            this.syncRender(false);
        }

        this.resumePending = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so that click handling still works. The detector then sees the same
        // event, and the result of super is returned.
        boolean handled = super.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        return handled;
    }

    protected void logDebug(String message) {
        if (this.debugMode) {
            Log.e(AVPluginPlayer.class.getName(), message);
        }

    }

    protected Status getAudioDecodeState() {
        return this.audioDecodeState;
    }

    // Paused by the lifecycle or destroyed: commands are queued instead of executed.
    protected boolean isBusy() {
        return this.paused || this.destroyed;
    }

    /**
     * Reattaches a surface texture kept in deposit mode when the view returns to a window without
     * a live surface.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.textureView != null && this.textureView.isAvailable()) {
            this.logDebug("纹理存在: " + this.textureView.getSurfaceTexture());
        } else {
            this.logDebug("a纹理不存在，手动setSurfaceTexture: " + this.savedSurfaceTexture);
            if (this.savedSurfaceTexture != null) {
                this.textureView.setSurfaceTexture(this.savedSurfaceTexture);
            }
        }

    }

    Player getPlayerController() {
        return this.controller;
    }

    /**
     * Video writes errorCode and audio writes errorWhat. A negative value in either means an
     * error, and zero or a positive value means none.
     */
    public static class ErrorState {
        private volatile int errorWhat;
        private volatile int errorCode;

        protected boolean hasError() {
            return this.errorCode < 0 || this.errorWhat < 0;
        }

        protected void setErrorWhat(int i) {
            this.errorWhat = i;
        }

        protected void setErrorCode(int i) {
            this.errorCode = i;
        }
    }

    /**
     * Holds the sources and the clamped start target of the last prepare. The audio task reads the
     * start source and the video task reads the end source.
     */
    private static class DecodeParams {
        private MediaSource2 startSource;
        private MediaSource2 endSource;
        private int seekTarget;

        private void reset() {
            this.startSource = null;
            this.endSource = null;
            this.seekTarget = 0;
        }

        private MediaSource2 getStartSource() {
            return this.startSource;
        }

        private int getSeekTarget() {
            return this.seekTarget;
        }

        private MediaSource2 getEndSource() {
            return this.endSource;
        }

        private void setStartSource(MediaSource2 startSource) {
            this.startSource = startSource;
        }

        private void setSeekTarget(int seekTarget) {
            this.seekTarget = seekTarget;
        }

        private void setEndSource(MediaSource2 endSource) {
            this.endSource = endSource;
        }
    }

    protected static class VideoSync extends PlayerState implements Cloneable {
        private volatile boolean ready;

        @Override
        public void reset() {
            super.reset();
            this.ready = false;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }

    protected static class AudioSync extends PlayerState {
        private volatile int position;

        @Override
        public void reset() {
            super.reset();
            this.setBuffering(false);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Implemented by a controller's lifecycle object to expose the filter chain and the current
     * frame to the gesture handlers.
     */
    public interface FilterHost {
        FrameBase getFrame();

        FrameTransformer getFilterGroup();
    }

    public interface FrameOutput {
        void queueFrame(@Nullable Frame frame);

        void setTimestamp(int timestamp);

        void setFrame(Frame frame);

        int getTimestamp();

        void pause();

        void release();
    }

    /**
     * This private interface shadows java.lang.Runnable inside the class; the deferred event
     * fields use it.
     */
    private interface Runnable {
        void run();
    }

    /**
     * Each value is the what-code of a queued pool message. The codes are not contiguous, and
     * getAction maps an unknown code to none.
     */
    protected enum Action {
        none(0),
        prepare(1),
        play(3),
        pause(5),
        seek(8),
        reconnect(6),
        stop(10);

        private int value;

        Action(int value) {
            this.value = value;
        }

        @NonNull
        public static Action getAction(int value) {
            for (Action action : values()) {
                if (action.getValue() == value) {
                    return action;
                }
            }

            return none;
        }

        public int getValue() {
            return this.value;
        }
    }

    protected enum Status {
        idle,
        prepared,
        playing,
        paused,
        seek,
        seekEnd,
        completed,
        stopped,
        error
    }

    public interface ErrorListener {
        void onError(int errorCode, int errorWhat);
    }

    public interface ConnectionListener {
        void onConnect();
    }

    public interface SeekListener {
        void onSeekEnd(Playable player);
    }

    public interface PreparedListener {
        void onPrepared();
    }

    public interface PlaybackListener {
        void onPrepared(Playable player);

        void onPlay(int position);

        void onComplete(Playable player);

        void onPause();
    }

    public interface SurfaceSink {
        void onAttach();

        void onSizeChanged(int width, int height);

        void onDetach();

        void setSurface(@Nullable PlayConfig config);

        void onRelease();
    }

    public interface GestureCallback {
        void onTap();

        void onLongPress();

        void onScroll();

        void onStart();
    }

    /**
     * Maps raw detector events onto the host's GestureCallback and the controller's filter group.
     * It also turns click handling off during multi-touch or dragging and back on when the finger
     * lifts.
     */
    private class GestureListener implements TouchGestureDetector.GestureListener {

        /**
         * A pinch is reported to the host callback through onLongPress, and its scale goes to the
         * filter.
         */
        @Override
        public void onScale(float scale) {
            if (AVPluginPlayer.this.gestureListener != null) {
                AVPluginPlayer.this.gestureListener.onLongPress();
            }

            FrameTransformer filter = AVPluginPlayer.this.getFilterCallback();
            if (filter != null) {
                filter.setPinchScale(scale);
            }

        }

        @Override
        public void onDown() {
            if (AVPluginPlayer.this.gestureListener != null) {
                AVPluginPlayer.this.gestureListener.onStart();
            }

            FrameTransformer filter = AVPluginPlayer.this.getFilterCallback();
            if (filter != null) {
                filter.beginGesture();
            }

        }

        /**
         * Lifting the finger restores the click handling turned off by a drag or a second finger,
         * and completes the filter gesture on the current frame.
         */
        @Override
        public void onUp() {
            AVPluginPlayer.this.setClickable(true);
            AVPluginPlayer.this.setLongClickable(true);
            if (AVPluginPlayer.this.gestureListener != null) {
                AVPluginPlayer.this.gestureListener.onTap();
            }

            FrameTransformer filter = AVPluginPlayer.this.getFilterCallback();
            if (filter != null) {
                filter.finishGesture(true, AVPluginPlayer.this.getCurrentFrame());
            }

        }

        @Override
        public void onSecondUp() {
            FrameTransformer filter = AVPluginPlayer.this.getFilterCallback();
            if (filter != null) {
                filter.applyGestureScale(AVPluginPlayer.this.getCurrentFrame());
            }

        }

        /**
         * A second finger turns off click and long click, so the multi-touch gesture cannot fire
         * them.
         */
        @Override
        public void onSecondDown() {
            AVPluginPlayer.this.setClickable(false);
            AVPluginPlayer.this.setLongClickable(false);
            FrameTransformer filterGroup = AVPluginPlayer.this.getFilterCallback();
            if (filterGroup != null) {
                filterGroup.applyGestureTranslation(AVPluginPlayer.this.getCurrentFrame());
            }

        }

        private float distance(float dx, float dy) {
            return (float) Math.sqrt((double) (dx * dx + dy * dy));
        }

        /**
         * Drags within touchSlop are ignored. Larger drags become offsets scaled to the view size.
         * Example: dx 270 on a view 1080 wide gives an x offset of 0.5.
         */
        @Override
        public void onMove(float dx, float dy) {
            if (this.distance(dx, dy) > AVPluginPlayer.this.touchSlop) {
                AVPluginPlayer.this.setClickable(false);
                AVPluginPlayer.this.setLongClickable(false);
                if (AVPluginPlayer.this.gestureListener != null) {
                    AVPluginPlayer.this.gestureListener.onScroll();
                }

                FrameTransformer filter = AVPluginPlayer.this.getFilterCallback();
                if (filter != null) {
                    filter.setTranslationOffset(dx * 2.0F / (float) AVPluginPlayer.this.getMeasuredWidth(), dy * 2.0F / (float) AVPluginPlayer.this.getMeasuredHeight());
                }

            }
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        /**
         * After a deferred resume, the saved visibility is restored and the resume completes with
         * the new surface. Otherwise the surface goes straight to the render thread, unless a
         * deposited texture is in use. Either way the current frame is redrawn.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            AVPluginPlayer.this.logDebug("onSurfaceTextureAvailable: TextureView 生命方法: " + AVPluginPlayer.this.surfaceWaiting + " surface: " + surface);
            if (AVPluginPlayer.this.surfaceWaiting) {
                AVPluginPlayer.this.surfaceWaiting = false;
                // VISIBLE needs no change.
                switch (AVPluginPlayer.this.savedVisibility) {
                    // INVISIBLE falls through to break after being set, and GONE is the only other
                    // value that changes the view.
                    case View.INVISIBLE:
                        AVPluginPlayer.this.setVisibility(View.INVISIBLE);
                    case View.VISIBLE:
                    default:
                        break;
                    case View.GONE:
                        AVPluginPlayer.this.setVisibility(View.GONE);
                }

                AVPluginPlayer.this.savedVisibility = VISIBLE;
                AVPluginPlayer.this.dispatchResume(surface, width, height);
            } else if (AVPluginPlayer.this.renderThread != null && AVPluginPlayer.this.savedSurfaceTexture == null) {
                AVPluginPlayer.this.renderThread.setInForeground(false);
                AVPluginPlayer.this.renderThread.setSurface(surface);
                AVPluginPlayer.this.renderThread.updateSize(width, height, AVPluginPlayer.this.videoSync.getSource());
            }

            AVPluginPlayer.this.syncRenderFrame();
        }

        /**
         * In deposit mode the texture is kept for reattachment unless the view is destroyed. The
         * return value tells TextureView whether to release it: false keeps it. Without deposit
         * mode it is always released.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            AVPluginPlayer.this.logDebug("onSurfaceTextureDestroyed: TextureView 生命方法  " + (AVPluginPlayer.this.depositSurfaceTexture ? "托管surface" : "view控制"));
            if (AVPluginPlayer.this.depositSurfaceTexture) {
                AVPluginPlayer.this.savedSurfaceTexture = AVPluginPlayer.this.destroyed ? null : surface;
                boolean release = AVPluginPlayer.this.savedSurfaceTexture == null;
                if (release) {
                    AVPluginPlayer.this.releaseSurface();
                }

                return release;
            } else {
                AVPluginPlayer.this.savedSurfaceTexture = null;
                AVPluginPlayer.this.releaseSurface();
                return true;
            }
        }

        /**
         * Forwards the new size with the current frame, so the render thread can lay that frame
         * out again.
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            AVPluginPlayer.this.logDebug("onSurfaceTextureSizeChanged: TextureView 生命方法");
            if (AVPluginPlayer.this.renderThread != null) {
                AVPluginPlayer.this.renderThread.updateSize(width, height, AVPluginPlayer.this.videoSync.getSource());
            }

        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
