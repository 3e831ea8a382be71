/*
 * Presents HardwareFallbackDecoder as a blocking, time-limited frame source: each nextFrame call
 * moves targetPtsMs ahead by one frame interval times speed and decodes until curPtsMs reaches it.
 * Calls first wait for the surface that createTextures announces; a surface wait that runs out
 * makes later calls return the last frame until releaseTextures clears the flag. After decoding,
 * the caller waits a bounded time on frameSync, which onFrameAvailable resets when the decoder
 * reports a frame. Positions are kept multiplied by speed and returned pts divided back, and a
 * non-null DualFlag that gets set cuts decoding short.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.media.audio.DualFlag;

import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.v3.video.decode.texture.TextureLifecycle;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncFrameProvider implements VideoSource, TextureLifecycle {

    private final WaitLock frameSync = new WaitLock();
    private final Object waitLock = new Object();
    private final double frameIntervalMs;
    private final HardwareFallbackDecoder decoder;
    private final GlRenderManager handler;
    /**
     * Result of the last decoder.configure; fetchNextFrame, reset and seek skip the decoder while
     * it is false.
     */
    private final AtomicBoolean decodeOk = new AtomicBoolean(false);
    /**
     * Set by createTextures, cleared by releaseTextures; both wake waitForSurface.
     */
    private final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private final AtomicBoolean frameRendered = new AtomicBoolean(false);
    // The decoders fill one shared frame, so this tells whether it got a new pts in this call.
    private boolean frameFetched = false;

    private long startPosMs = 0;
    /**
     * Set after a null or end frame; decodeToPts then stops calling getFrame and only advances
     * curPtsMs until seek, reset or release clears it.
     */
    private boolean frameRequested = false;
    private boolean seeking = false;
    /**
     * Forces decodeToPts to fetch once before its stop checks, even when the target is already
     * behind curPtsMs.
     */
    private boolean firstFrame = true;
    private int frameRateFps = 30;

    private int decodeTimeoutMs = 5000;
    /**
     * Both positions are in speed-scaled time: at speed 2, media time 1000 is held as 2000.
     */
    private long targetPtsMs = 0;
    private long curPtsMs = 0;
    @Nullable
    private DualFlag currentFrame;
    @Nullable
    private TextureFrameData lastFrame;
    private float speed = 1f;
    private int surfaceTimeoutMs = 5000;
    /**
     * Set when a surface wait runs out; configure, fetchNextFrame and seek then return early.
     */
    private final AtomicBoolean timedOut = new AtomicBoolean(false);
    private final String sessionId = UUID.randomUUID().toString();
    private final Object decoderLock = new Object();
    private boolean longVideo = false;
    /**
     * Set by timeoutTask, which nextFrame schedules 30 ms ahead for fast playback, so decodeToPts
     * gives up.
     */
    private final AtomicBoolean timeoutFlag = new AtomicBoolean(false);
    private final Runnable timeoutTask = this::setTimeoutFlag;
    private final FrameListener frameListener = (f) -> onFrameAvailable(f);

    /**
     * Given to the hardware decoder: while the target is ahead of curPtsMs it accepts pts at or
     * after curPtsMs, otherwise pts at or after the target.
     */
    private final Seekable seekValidator = new Seekable() {
        @Override
        public boolean seek(long ptsMs) {
            if (targetPtsMs > curPtsMs)
                return ((curPtsMs <= ptsMs) && true);
            else
                return ((targetPtsMs <= ptsMs) && true);
        }
    };

    public SyncFrameProvider(Context ctx, int fps, GlRenderManager handler) {
        // Non-positive fps falls back to 30; 25 fps gives a 40 ms interval.
        frameRateFps = fps <= 0 ? 30 : fps;
        this.frameIntervalMs = 1000f / frameRateFps;
        this.handler = handler;
        decoder = new HardwareFallbackDecoder(ctx, handler, seekValidator);
        decoder.setOnFrameAvailableListener(frameListener);
        // Registers for texture create/release callbacks under this instance's id; release()
        // removes it.
        handler.addListener(sessionId, this);
    }

    private void setTimeoutFlag() {
        timeoutFlag.set(true);
    }

    // 解码直到 curPtsMs 追上 targetPtsMs，返回最新的 pts
    private long decodeToPts(long targetPtsMs, long curPtsMs) {
        // Example: at 30 fps and speed 2 the target moves 66 per call; from cur 0 to target 66 a
        // frame at pts 33 loops again, one at 66 ends it at the next check.
        TextureFrameData result = null;
        long startTimeMs = System.currentTimeMillis();
        boolean cached = false;
        while (true) {
            // 第一帧
            if (firstFrame) {
                firstFrame = false;
            } else {
                // Stops when the target is reached or the DualFlag is set.
                if ((targetPtsMs <= curPtsMs) || (currentFrame != null && currentFrame.isSet())) {
                    break;
                }
            }

            // cached marks that a fetch happened this call, so the result replaces lastFrame.
            if (!frameRequested) {
                cached = true;
                frameFetched = true;
                result = decoder.getFrame(true, false);
            }

            if (cached)
                lastFrame = result;
            if (result == null) {
                // A missing frame still advances time by one interval, so the loop reaches the
                // target instead of spinning until the timeout.
                curPtsMs += frameIntervalMs;
                frameRequested = true;
                frameListener.onFrameAvailable(null);
            } else {
                curPtsMs = result.pts;
                // 结尾帧
                if (result.isEnd) {
                    frameRequested = true;
                    frameListener.onFrameAvailable(result);
                    break;
                }
            }
            // Wall-clock limit of 3 s, or 6 s for long videos, on top of the 30 ms fast-playback
            // flag below.
            if ((System.currentTimeMillis() - startTimeMs) > decodeTimeoutMs) {
                // 超时退出
                DebugLog.logDefault("Next Frame Timeout targetPts: " + targetPtsMs + " curPts: " + curPtsMs);
                break;
            }
            if (timeoutFlag.get()) {
                DebugLog.logDefault("getNextFrame: Timeout!!!");
                break;
            }
        }
        // Nothing was fetched, so the previous frame is reported again to release the frame wait.
        if (!cached)
            frameListener.onFrameAvailable(lastFrame);
        return curPtsMs;
    }

    private void onFrameAvailable(TextureFrameData data) {
        // Paired with the setSignal/waitSignal calls on frameSync in fetchNextFrame.
        frameRendered.set(true);
        frameSync.resetSignal();
    }

    private void notifyWaiters() {
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    private void waitForSurface() {
        // Once a wait has run out, later calls skip waiting entirely.
        if (timedOut.get()) return;
        synchronized (waitLock) {
            try {
                if (!surfaceReady.get()) {
                    long startTime = System.currentTimeMillis();
                    waitLock.wait(surfaceTimeoutMs);
                    long waitCost = System.currentTimeMillis() - startTime;
                    if (waitCost >= surfaceTimeoutMs) {
                        DebugLog.logVerbose("TSync waitSurface error: " + (System.currentTimeMillis() - startTime));
                        timedOut.set(true);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void configure(DecodeRequest request) {
        if (request == null || TextUtils.isEmpty(request.path)) return;
        if (timedOut.get()) return;
        // Mute requests count as long videos: longer decode and render waits, and no fast-playback
        // timeout.
        longVideo = request.mute;
        decodeTimeoutMs = longVideo ? 6000 : 3000;
        surfaceTimeoutMs = 5000;
        frameSync.clearSignal();

        startPosMs = request.startMs;
        setSpeed(request.speed);
        if (!surfaceReady.get()) {
            waitForSurface();
        }

        if (surfaceReady.get()) {
            try {
                synchronized (decoderLock) {
                    decodeOk.set(decoder.configure(request));
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logDefault("mTextureDecoder create error: " + e.getMessage());
                decodeOk.set(false);
            }
            // Start position scaled by speed, e.g. start 1000 at speed 2 gives target 2000.
            targetPtsMs = (long) (startPosMs * speed);
        } else DebugLog.logDefault("Tsync create fail or timeout");
    }

    @Override
    public void setSource(DualFlag flag) {
        currentFrame = flag;
        decoder.setSource(flag);
    }

    @Override
    public void releaseTextures() {
        // decoder.start() leaves the fallback decoder refusing work until createTextures calls
        // stop() again.
        if (!surfaceReady.get()) return;
        surfaceReady.set(false);
        notifyWaiters();
        synchronized (decoderLock) {
            decoder.start();
        }
        frameSync.clearSignal();
        timedOut.set(false);
    }

    @Override
    public void createTextures() {
        // decoder.stop() re-enables the fallback decoder before surfaceReady lets configure reach
        // it.
        if (surfaceReady.get()) return;
        synchronized (decoderLock) {
            decoder.stop();
        }
        surfaceReady.set(true);
        notifyWaiters();
    }

    @Override
    public void setSize(int cw, int ch) {
        // Surface size does not affect frame timing.
    }

    @Override
    public TextureFrameData nextFrame() {
        // Any deadline from the previous call is dropped before a new one may be set.
        handler.getHelper().cancel(timeoutTask);
        timeoutFlag.set(false);
        if (speed > 1 && !seeking && !longVideo)
            handler.getHelper().schedule(timeoutTask, 30L);
        TextureFrameData previous = lastFrame;
        frameFetched = false;
        TextureFrameData result = fetchNextFrame();
        handler.getHelper().cancel(timeoutTask);
        // With no frame yet, a texture-less frame carries the current position.
        if (result == null) {
            result = new TextureFrameData();
            result.pts = curPtsMs;
        }
        lastFrame = result;
        // The same object returned again is not divided twice; at speed 2, pts 2000 becomes 1000.
        if (result != previous || frameFetched)
            result.pts /= speed;
        return result;
    }

    public TextureFrameData fetchNextFrame() {
        // After a surface timeout no decoding happens; the last frame is returned unchanged.
        if (timedOut.get()) {
            seeking = false;
            return lastFrame;
        }
        if (!surfaceReady.get()) {
            waitForSurface();
        }

        if (surfaceReady.get()) {
            if (decodeOk.get()) {
                // Fast playback lets the decoder jump ahead via key frames instead of decoding
                // every frame.
                if (speed > 1 && !seeking) {
                    decoder.seekPreview(targetPtsMs);
                }

                curPtsMs = decodeToPts(targetPtsMs, curPtsMs);
                targetPtsMs += (frameIntervalMs * speed);
            }

            if (!frameRendered.get()) {
                frameSync.setSignal();
            }

            // Waits up to 500 ms for long videos, 480 ms otherwise, unless the DualFlag is already
            // set.
            if ((currentFrame != null && !currentFrame.isSet()) && frameSync.waitSignal(longVideo ? 500 : 80 * 6)) {
                DebugLog.logDefault("DrawCDL Timeout");
            }
        } else DebugLog.logDefault("TSync nextFrame fail or timeout");

        if (currentFrame != null && currentFrame.isSet())
            DebugLog.logDefault("cancel nextFrame: " + curPtsMs + " -> " + getCurrentPts());

        // Cleared here so seekPreview and the fast-playback timeout apply again from the next
        // call.
        seeking = false;
        return lastFrame;
    }

    public long getCurrentPts() {
        return lastFrame != null ? lastFrame.pts : 0;
    }

    @Override
    public void release() {
        // Unregisters at the end, so this instance gets no further texture callbacks.
        handler.getHelper().cancel(timeoutTask);
        frameRequested = false;
        targetPtsMs = (long) (startPosMs * speed);
        curPtsMs = 0;
        firstFrame = true;
        decodeOk.set(false);
        frameSync.clearSignal();
        frameRendered.set(false);
        synchronized (decoderLock) {
            decoder.release();
        }
        handler.removeListener(sessionId);
    }

    @Override
    public void reset() {
        // Rewinds to the start position without releasing the decoder.
        frameRendered.set(false);
        frameRequested = false;
        targetPtsMs = (long) (startPosMs * speed);
        curPtsMs = 0;
        firstFrame = true;
        frameSync.clearSignal();
        if (surfaceReady.get() && decodeOk.get()) {
            decoder.seek(targetPtsMs);
        }
    }

    @Override
    public void seek(long timeMs) {
        if (timedOut.get()) {
            return;
        }
        // Scaled then clamped to the start: speed 2, start 500 and seek 200 give 1000.
        timeMs *= speed;
        frameRequested = false;
        seeking = true;
        targetPtsMs = (long) Math.max(timeMs, startPosMs * speed);
        frameSync.clearSignal();
        if (!surfaceReady.get()) {
            waitForSurface();
        }
        if (surfaceReady.get()) {
            if (decodeOk.get()) {
                targetPtsMs = (long) Math.max(timeMs, startPosMs * speed);
                this.frameRendered.set(false);
                // firstFrame is set only when the decoder accepted the seek, so the next decode
                // fetches at least once.
                if (decoder.seek(targetPtsMs)) {
                    firstFrame = true;
                }
            }
        } else DebugLog.logDefault("TSync seek fail or timeout");
    }

    @Override
    public void setSpeed(float speed) {
        synchronized (decoderLock) {
            // Non-positive speeds fall back to 1; the lock keeps it consistent with configure's
            // decoder call.
            this.speed = speed <= 0 ? 1f : speed;
        }
    }

}
