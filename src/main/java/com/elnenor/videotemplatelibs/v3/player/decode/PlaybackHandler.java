/*
 * Turns playback commands into messages for one decode thread and runs them there, letting the
 * listener see each result and then waiting on a shared completion barrier. Each public command
 * method, callable from any thread, drops any pending follow-up read, records the command in state
 * and posts its message; handleMessage runs on the handler's looper. Frames come from the Decoder
 * that getPlayerPort returns, which subclasses supply. ready and starved together gate reads, and
 * lastTimestamp follows every frame obtained.
 */
package com.elnenor.videotemplatelibs.v3.player.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.PlayResult;
import com.elnenor.videotemplatelibs.v3.player.FrameBarrier;
import com.elnenor.videotemplatelibs.v3.player.PlaybackClock;
import com.elnenor.videotemplatelibs.v3.video.VideoTrackDecoder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PlaybackHandler extends Handler {

    /**
     * Message codes, also stored in state to remember the last command. play() stores
     * MSG_READ_FRAME, the only value readIfPending acts on.
     */
    private final int MSG_READ_FRAME = 111;
    private final int MSG_READ_NEXT = 112;
    private final int MSG_PAUSE = 222;
    private final int MSG_SEEK = 333;
    private final int MSG_RESET = 444;
    private final int MSG_START = 555;
    private final int MSG_FLUSH = 666;
    private final int MSG_SEEK_FRAME = 886;
    private final int MSG_RELEASE = 999;

    private final int MSG_PREPARE = 1010;

    private final int MSG_START_VIDEO = 7989;
    private final int MSG_PAUSE_VIDEO = 6989;

    /**
     * Starts at MSG_RELEASE, so readIfPending posts nothing until play() is called.
     */
    private final AtomicInteger state = new AtomicInteger(MSG_RELEASE);
    /**
     * starved turns true when a read or seek returns no frame and is cleared only by a seek while
     * ready. ready follows the last seekFrame result and is cleared by release.
     */
    private final AtomicBoolean starved = new AtomicBoolean(false);
    private final AtomicBoolean ready = new AtomicBoolean(false);

    private final PlaybackListener listener;
    private final PlaybackClock clock;
    private final boolean audioOnly;
    private final FrameBarrier completion;

    /**
     * Written only on the looper thread, from each frame that a read, seek or seekFrame obtains.
     */
    private long lastTimestamp = 0L;
    public PlaybackHandler(Looper looper, boolean audioOnly, @NonNull PlaybackClock clock, FrameBarrier completion, @NonNull PlaybackListener listener){
        super(looper);
        this.audioOnly = audioOnly;
        this.clock = clock;
        this.completion = completion;
        this.listener = listener;

    }
    public synchronized void prepare() {
        // Dropping a queued follow-up read keeps it from running after this command; every command
        // method does the same.
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_PREPARE);
        Message message = Message.obtain(this, MSG_PREPARE);
        message.sendToTarget();
    }
    /**
     * Posts one follow-up read only while the last command was play. Any read already queued is
     * replaced, so at most one is pending. A listener that calls this from filterFrame keeps
     * reading frame by frame until reads starve or another command changes state.
     */
    public synchronized void readIfPending() {
        if (state.get() == MSG_READ_FRAME) {
            removeMessages(MSG_READ_NEXT);
            Message message = Message.obtain(this, MSG_READ_NEXT);
            message.sendToTarget();
        }
    }
    public long getLastTimestamp() {
        return lastTimestamp;
    }
    public PlaybackClock getClock() {
        return clock;
    }
    public boolean isFrameReady() {
        return !starved.get() && ready.get();
    }
    /**
     * Takes the next frame with getKeyFrame(-1). For handlers that are not audio-only, the frame's
     * timestamp is pushed into the clock first; then clock.waitFrame is called with the audioOnly
     * flag before the frame is returned. A null controller or a null frame gives null.
     */
    protected Frame readFrame() {
        Decoder controller = getPlayerPort();
        if (controller != null) {
            Frame frame = controller.getKeyFrame(-1);
            if (frame != null) {
                if (!audioOnly) {
                    clock.setPts(frame.getTimestamp());
                }
                clock.waitFrame(audioOnly);
                return frame;
            }
        }
        return null;
    }
    public synchronized void start() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_START);
        Message message = Message.obtain(this, MSG_START);
        message.sendToTarget();
    }
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_PREPARE: {
                listener.onPrepared();
                this.completion.awaitBarrier();
            }
            break;
            case MSG_READ_FRAME: {
                Frame frame = null;
                // A read is attempted only while ready and not starved. Otherwise onFrameDecoded
                // still runs with null, so the listener and the barrier still see this round.
                if (!starved.get() && ready.get()) {
                    frame = readFrame();
                    if (frame == null) {
                        starved.set(true);
                    }
                }
                if (frame != null) {
                    lastTimestamp = frame.getTimestamp();
                }
                this.listener.onFrameDecoded(frame);
                this.completion.awaitBarrier();
            }
            break;
            case MSG_READ_NEXT: {
                // follow-up reads only run while frames are available and report no barrier
                if (!starved.get() && ready.get()) {
                    Frame frame = readFrame();
                    if (frame == null) {
                        starved.set(true);
                    } else {
                        lastTimestamp = frame.getTimestamp();
                    }
                    // The listener's return value is not used here.
                    this.listener.filterFrame(frame);
                }
            }
            break;
            case MSG_SEEK: {
                Frame frame = null;
                // Without a ready source nothing is read, so the seek reports null and marks the
                // handler starved. With one, starved is cleared before seeking to arg1.
                if (ready.get()) {
                    starved.set(false);
                    Decoder controller = getPlayerPort();
                    if (controller != null) {
                        frame = controller.seekFrame(message.arg1);
                    }
                }
                if (frame == null) {
                    starved.set(true);
                } else {
                    lastTimestamp = frame.getTimestamp();
                }
                this.listener.onSeekDone(frame);
                this.completion.awaitBarrier();
            }
            break;
            case MSG_FLUSH: {
                this.listener.onEndOfStream();
                this.completion.awaitBarrier();
            }
            break;
            case MSG_RESET: {
                this.listener.onReset();
                this.completion.awaitBarrier();
            }
            break;
            case MSG_RELEASE: {
                ready.set(false);
                this.listener.onRelease();
                this.completion.awaitBarrier();
            }
            break;
            case MSG_START_VIDEO: {
                Decoder decoder = getPlayerPort();
                if (decoder instanceof VideoTrackDecoder) {
                    ((VideoTrackDecoder) decoder).resume();
                }
                this.completion.awaitBarrier();
            }
            break;
            case MSG_PAUSE_VIDEO: {
                Decoder decoder = getPlayerPort();
                if (decoder instanceof VideoTrackDecoder) {
                    ((VideoTrackDecoder) decoder).pause();
                }
                this.completion.awaitBarrier();
            }
            break;
            case MSG_SEEK_FRAME: {
                // arg1 carries seekIndex, clamped so negatives become 0 (e.g. -3 opens at 0), and
                // obj carries the source that seekFrame posted. starved is not touched here, so
                // only a later seek clears it.
                PlayResult result = decodeFrame((MediaSource2) message.obj, Math.max(0, message.arg1));
                this.ready.set(result != null && result.isReady() && result.getFrame() != null);
                if (result != null && result.isReady() && result.getFrame() != null) {
                    this.lastTimestamp = result.getFrame().getTimestamp();
                }
                // The listener gets the frame only when the open succeeded, otherwise null.
                this.listener.onRenderFrame(this.ready.get() && result != null ? result.getFrame() : null);
                this.completion.awaitBarrier();
            }
            break;
            case MSG_PAUSE: {
                this.listener.onPause();
                this.completion.awaitBarrier();
            }
            break;
            // start() reports through onStop.
            case MSG_START: {
                this.listener.onStop();
                this.completion.awaitBarrier();
            }
            break;
        }
    }
    public synchronized void flush() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_FLUSH);
        Message message = Message.obtain(this, MSG_FLUSH);
        message.sendToTarget();
    }
    public synchronized void pause() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_PAUSE);
        Message message = Message.obtain(this, MSG_PAUSE);
        message.sendToTarget();
    }
    public synchronized void play() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_READ_FRAME);
        Message message = Message.obtain(this, MSG_READ_FRAME);
        message.sendToTarget();
    }
    public synchronized void seekFrame(MediaSource2 source, int seekIndex) {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_SEEK_FRAME);
        Message message = Message.obtain(this, MSG_SEEK_FRAME, seekIndex, 0, source);
        message.sendToTarget();
    }
    protected PlayResult decodeFrame(MediaSource2 source, int seekIndex) {
        Decoder controller = getPlayerPort();
        if (controller != null) {
            return controller.openSource(source, seekIndex);
        }
        return null;
    }
    public synchronized void release() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_RELEASE);
        Message message = Message.obtain(this, MSG_RELEASE);
        message.sendToTarget();
    }
    public synchronized void startVideo() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_START_VIDEO);
        Message message = Message.obtain(this, MSG_START_VIDEO);
        message.sendToTarget();
    }
    public synchronized void pauseVideo() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_PAUSE_VIDEO);
        Message message = Message.obtain(this, MSG_PAUSE_VIDEO);
        message.sendToTarget();
    }
    public synchronized void reset() {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_RESET);
        Message message = Message.obtain(this, MSG_RESET);
        message.sendToTarget();
    }
    /**
     * Acts at once on the caller's thread rather than through the queue, and takes no part in the
     * barrier.
     */
    public synchronized void flushVideoDecoder() {
        if (getPlayerPort() instanceof VideoTrackDecoder) {
            ((VideoTrackDecoder) getPlayerPort()).cancel();
        }
    }
    /**
     * arg1 carries seekTime to MSG_SEEK.
     */
    public synchronized void seek(int seekTime) {
        removeMessages(MSG_READ_NEXT);
        state.set(MSG_SEEK);
        Message message = Message.obtain(this, MSG_SEEK, seekTime, 0);
        message.sendToTarget();
    }
    /**
     * May return null; each caller checks for that before use.
     */
    abstract Decoder getPlayerPort();
    /**
     * Every callback runs on the handler's looper. The pairs are: onPrepared for prepare,
     * filterFrame for follow-up reads, onRenderFrame for seekFrame, onSeekDone for seek,
     * onFrameDecoded for play, onEndOfStream for flush, onStop for start, onPause for pause,
     * onRelease for release and onReset for reset. Frame arguments are null where no frame was
     * obtained.
     */
    public interface PlaybackListener {
        void onPrepared();
        boolean filterFrame(Frame frame);
        void onRenderFrame(Frame frame);
        void onSeekDone(Frame frame);
        void onFrameDecoded(Frame frame);
        void onEndOfStream();
        void onStop();
        void onPause();
        void onRelease();
        void onReset();
    }
}
