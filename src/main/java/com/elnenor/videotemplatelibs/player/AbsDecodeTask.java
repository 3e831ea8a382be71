/*
 * Runs decoder work one step at a time on a single Looper thread. The public request methods lock
 * the instance, remove stale queued messages and post a message code. handleMessage then runs the
 * matching decoder step and reports the result through DecodeCallback. Subclasses supply the
 * decoder and the frame stepping through getDecoder, decodeNextFrame and decodeFirstFrame. A small
 * state field (idle, preparing, paused or playing) is written only in handleMessage, and it
 * controls whether decodeIfPlaying re-posts a decode.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnenor.videotemplatelibs.player.port.Decoder;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.ILife;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.PlayResult;
import com.elnenor.videotemplatelibs.player.port.Player;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.v3.video.VideoTrackDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbsDecodeTask extends Handler implements ILife {

    /**
     * Every method runs on the handler's Looper thread, from inside handleMessage; DECODE_DATA is
     * the result type returned when prepare opens a source.
     */
    public interface DecodeCallback<DECODE_DATA extends PlayResult> {

        void onSeekDone(Frame frame, boolean isDragSeek, int targetTime);

        void onFrameReady(Frame frame, boolean requestDecodeAhead);

        void onFrameDecoded(DECODE_DATA frameResult);

        void onReleased();

        void onPause();

        void onResume();

        void onDestroy();

        void onReplay(Frame frameResult);

        void onStopped();

        void onError();
    }


    /**
     * Distinct message codes that handleMessage switches on.
     */
    private final int MSG_DECODE = 111;
    private final int MSG_STOP = 222;
    private final int MSG_SEEK = 333;
    private final int MSG_RELEASE = 444;
    private final int MSG_ERROR = 445;
    private final int MSG_PAUSE = 555;
    private final int MSG_RESUME = 666;
    private final int MSG_DESTROY = 777;
    private final int MSG_PREPARE = 886;
    private final int MSG_START = 889;
    private final int MSG_FLUSH = 7989;
    protected volatile AVPluginPlayer player;
    protected volatile DecodeCallback callback;
    protected PlayerControl frameSource;
    /**
     * Out-parameter for decodeNextFrame: it is reset before each call, and onFrameReady fires only
     * if the subclass sets it.
     */
    private volatile AtomicBoolean decodeDone = new AtomicBoolean(false);
    /**
     * When true, MSG_DECODE still marks the state as playing but skips the decode itself.
     */
    private volatile boolean suspended;
    /**
     * Passed as the first argument of frameSource.configureBuffer when a seek is handled.
     */
    private volatile boolean primary;
    // 0: idle, 1: preparing, 2: paused, 3: playing
    private int state = 0;

    /**
     * All messages posted by this task run on the given looper, not on the caller's thread.
     */
    AbsDecodeTask(boolean primary, Looper looper, AVPluginPlayer player, PlayerControl frameSource, DecodeCallback callback) {
        super(looper);
        this.primary = primary;
        this.player = player;
        this.frameSource = frameSource;
        this.callback = callback;
    }

    /**
     * Drops queued decode, stop, seek and start requests; pause, resume, destroy, release, error
     * and prepare messages stay queued.
     */
    private void clearPendingMessages() {
        removeMessagesFor(MSG_DECODE, MSG_STOP, MSG_SEEK, MSG_START);
    }

    private void removeMessagesFor(int... args) {
        for (int x: args) {
            removeMessages(x);
        }
    }

    /**
     * Removes any older queued error as well, so exactly one MSG_ERROR is queued after this call.
     */
    public synchronized void reportError() {
        clearPendingMessages();
        removeMessagesFor(MSG_ERROR);
        Message.obtain(this, MSG_ERROR).sendToTarget();
    }

    /**
     * Reads player under the lock because releaseAll sets it to null; returns null once released.
     */
    protected Player getPlayerController() {
        AVPluginPlayer r;
        synchronized (this) {
            r = player;
        }
        return r != null ? r.getPlayerController(): null;
    }

    /**
     * state reflects the last message already handled, not messages still queued; removing first
     * leaves a single queued decode.
     */
    public synchronized void decodeIfPlaying() {
        if (state == 3) {
            removeMessages(MSG_DECODE);
            Message.obtain(this, MSG_DECODE).sendToTarget();
        }
    }

    /**
     * Cancels queued decode steps so that none of them runs ahead of the stop.
     */
    public synchronized void requestStop() {
        removeMessages(MSG_DECODE);
        Message.obtain(this, MSG_STOP).sendToTarget();
    }

    /**
     * Unlike decodeIfPlaying, this posts the decode no matter what the state is.
     */
    public synchronized void decodeNow() {
        removeMessages(MSG_DECODE);
        Message.obtain(this, MSG_DECODE).sendToTarget();
    }


    @Override
    public void handleMessage(Message msg) {
        Frame frame;
        Frame keyFrame;
        switch (msg.what) {
            // The next decode is not scheduled here; only a callback or caller requesting another
            // decode keeps frames flowing. A step that leaves decodeDone false reports nothing.
            case MSG_DECODE:
                state = 3;
                if (!suspended) {
                    decodeDone.set(false);
                    frame = decodeNextFrame(frameSource, decodeDone);
                    if (decodeDone.get()) {
                        if (null != callback) {
                            callback.onFrameReady(frame, false);
                        }
                    }
                }
                break;
            case MSG_STOP:
                state = 2;
                // Also removes decodes that were posted after requestStop queued this message.
                removeMessages(MSG_DECODE);
                if (null != callback) {
                    callback.onStopped();
                }
                break;
            case MSG_PAUSE:
                // Pausing discards pending decode, stop, seek and start work before notifying.
                state = 2;
                clearPendingMessages();
                if (null != callback) {
                    callback.onPause();
                }
                break;
            case MSG_RESUME:
                clearPendingMessages();
                if (null != callback) {
                    callback.onResume();
                }
                break;
            case MSG_DESTROY:
                state = 0;
                clearPendingMessages();
                if (null != callback) {
                    callback.onDestroy();
                }
                break;
            case MSG_RELEASE:
                // The decoder is released on the handler thread before onReleased fires.
                state = 0;
                clearPendingMessages();
                Decoder decoder = getDecoder();
                if (null != decoder) {
                    decoder.release();
                }
                if (null != callback) {
                    callback.onReleased();
                }
                break;
            case MSG_START:
                // Calls onReplay and then onFrameReady with requestDecodeAhead set to true, using
                // the same first frame for both.
                state = 3;
                frame = decodeFirstFrame(frameSource);
                if (null != callback) {
                    callback.onReplay(frame);
                    callback.onFrameReady(frame, true);
                }
                break;
            case MSG_SEEK:
                // arg1 carries the target time in ms and obj carries the boxed seekFullInvalidate
                // flag. If the decoder is gone, onSeekDone still fires, with a null frame.
                state = 2;
                keyFrame = null;
                // 在这个位置 Decoder可能已经 release了
                Decoder seekDecoder = getDecoder();
                if (seekDecoder != null) {
                    if (frameSource != null) {
                        // The buffer is configured for the target time before the decoder seeks to
                        // it.
                        frameSource.configureBuffer(primary, msg.arg1);
                    }
                    keyFrame = seekDecoder.seekFrame(msg.arg1);
                }
                if (null != callback) {
                    callback.onSeekDone(keyFrame, (Boolean)msg.obj, msg.arg1);
                }
                break;
            case MSG_FLUSH:
                // Only a VideoTrackDecoder is paused; any other decoder ignores this message.
                Decoder dec = getDecoder();
                if (dec instanceof VideoTrackDecoder) {
                    ((VideoTrackDecoder)dec).pause();
                }
                break;


            case MSG_ERROR:
                state = 0;
                clearPendingMessages();
                if (null != callback) {
                    callback.onError();
                }
                break;


            case MSG_PREPARE:
                // startTime from arg1 is clamped to at least 0 (for example, −200 becomes 0) and
                // is passed to openSource. The source is opened only if a callback exists.
                state = 1;
                clearPendingMessages();
                if (null != callback) {
                    PlayResult packet = decodeFrame((MediaSource2) msg.obj, Math.max(0, msg.arg1));
                    callback.onFrameDecoded(packet);
                }
                break;
        }
    }

    /**
     * Also cancels a queued release, so that release never runs; the prepare itself runs later on
     * the Looper.
     */
    public synchronized void prepare(MediaSource2 dataSource, int startTime) {
        this.clearPendingMessages();
        removeMessagesFor(MSG_RELEASE);
        Message.obtain(this, MSG_PREPARE, startTime, 0, dataSource).sendToTarget();
    }

    protected abstract Decoder getDecoder();

    /**
     * Returns null when the subclass has no decoder to open the source with.
     */
    protected PlayResult decodeFrame(MediaSource2 source, int profile) {
        Decoder decoder = getDecoder();
        return decoder != null ? decoder.openSource(source, profile) : null;
    }

    /**
     * With decode, stop, seek and start work removed, the release runs after any still-queued
     * pause, resume, destroy, error or prepare messages.
     */
    public synchronized void requestRelease() {
        // NOTE: Clear pending messages
        clearPendingMessages();
        Message.obtain(this, MSG_RELEASE).sendToTarget();
    }

    /**
     * Synchronous teardown on the caller's thread: it removes every queued message and callback,
     * releases the decoder directly, then sets player to null so getPlayerController returns null.
     * The nested lock is reentrant.
     */
    public void releaseAll() {
        synchronized (this) {
            clearPendingMessages();
            removeCallbacksAndMessages(null);
            if (getDecoder() != null){
                getDecoder().release();
            }
            synchronized (this) {
                this.player = null;
            }
        }

    }

    /**
     * Posts start without clearing the queue, so decodes that are already queued still run.
     */
    public synchronized void requestStart() {
        Message.obtain(this, MSG_START).sendToTarget();
    }


    @Override
    public synchronized void onDestroy() {
        Message.obtain(this, MSG_DESTROY).sendToTarget();
    }

    @Override
    public synchronized void onPause() {
        Message.obtain(this, MSG_PAUSE).sendToTarget();
    }

    @Override
    public synchronized void onResume() {
        Message.obtain(this, MSG_RESUME).sendToTarget();
    }

    /**
     * Keeps only the latest seek queued; timeMs goes in arg1, profile in arg2 and the flag in obj.
     */
    public synchronized void seek(int timeMs, int profile, boolean seekFullInvalidate) {
        removeMessages(MSG_DECODE);
        // NOTE: For pending seek task only
        removeMessages(MSG_SEEK);
        // NOTE: Send destination seek time
        Message.obtain(this, MSG_SEEK, timeMs, profile, seekFullInvalidate).sendToTarget();
    }


    /**
     * Implementations set decodeDone to true when the returned frame, null included, should be
     * passed to onFrameReady.
     */
    protected abstract Frame decodeNextFrame(PlayerControl control, AtomicBoolean decodeDone);

    protected abstract Frame decodeFirstFrame(PlayerControl control);

    /**
     * May be set from any thread; the value is checked by the next MSG_DECODE handled.
     */
    void setSuspended(boolean flag) {
        this.suspended = flag;
    }

}
