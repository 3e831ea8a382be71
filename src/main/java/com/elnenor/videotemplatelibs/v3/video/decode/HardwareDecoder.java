/*
 * Decodes the first video track of a file with MediaCodec onto a Surface wrapping a
 * SurfaceTexture, so frames land in a GL texture. stop() builds the texture, SurfaceTexture and
 * Surface and re-points an existing codec at them; start() tears them down. configure() opens the
 * file and configures the codec on that surface. Each getFrame call feeds input packets and
 * releases one output buffer, rendering it when asked, then returns the same TextureFrameData
 * updated in place. Frame callbacks update the texture under the locks and bump frameCount, which
 * releaseOutput can wait on. Stalls and codec errors set errorPending, which isEnded reports once.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Nullable;

import app.media.audio.DualFlag;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class HardwareDecoder implements FrameSource {
    private final Context context;
    /**
     * When true, every rendered output buffer waits up to 300 ms for its frame callback.
     */
    private final boolean syncFrames;
    /**
     * Asked about each decoded pts; a true answer makes the frame render when keepFrame is set.
     */
    private final Seekable frameFilter;
    /**
     * A single instance is returned by every getFrame and passed to the listener, so later calls
     * overwrite what earlier callers hold.
     */
    private final TextureFrameData frameInfo = new TextureFrameData();
    /**
     * GL texture name behind surfaceTexture; start() sets it to -1 after deleting it.
     */
    private final int[] textureIds = new int[1];
    /**
     * True between stop() and start(); decodeFrame refuses to run without it.
     */
    private final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    /**
     * Keeps codec release, flush and surface swaps from overlapping with updateTexImage in the
     * frame callback.
     */
    private final Object lock = new Object();
    /**
     * Counts frame callbacks plus explicit signalFrame calls; waitForFrame compares it with the
     * value read before a release.
     */
    private final AtomicLong frameCount = new AtomicLong(0);
    private final SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Counted before any check, so a waiting releaseOutput wakes even when this callback
            // later returns early.
            signalFrame();
            // Callbacks from a SurfaceTexture that has already been replaced are ignored.
            if (HardwareDecoder.this.surfaceTexture != surfaceTexture) {
                DebugLog.logDefault("SurfaceTexture 不能不一样");
                return;
            }
            synchronized (lock) {
                synchronized (frameInfo.lock) {
                    try {
                        if (!surfaceReady.get()) {
                            DebugLog.logDefault("==================mIsSurfaceCreate false======================");
                        }
                        // updateTexImage needs the GL context that owns the texture to be current
                        // on this thread; holding both locks keeps start, stop and releaseCodec
                        // from interleaving with it.
                        surfaceTexture.updateTexImage();
                    } catch (Exception e) {
                        DebugLog.logDefault("==================surfaceTexture updateTexImage 异常======================");
                        e.printStackTrace();
                        return;
                    }
                }
            }
            // The listener is told only after a format change has given the frame a non-zero size.
            if (HardwareDecoder.this.surfaceTexture != null && frameInfo.width > 0 && frameInfo.height > 0 && outputListener != null) {
                outputListener.onFrameAvailable(frameInfo);
            }
        }
    };
    /**
     * Both end flags are cleared by openSource and seek, and set on end of stream, on a stall or
     * on a codec error.
     */
    private boolean inputEnded;
    private boolean outputEnded;
    private MediaCodec codec;
    /**
     * True only after configure and start both succeeded on the current codec.
     */
    private boolean codecReady;
    private int width;
    private int height;
    private String path;
    @Nullable
    private DualFlag abortCheck;
    private MediaReader extractor;
    private MediaFormat format;
    private int rotation = 0;
    private boolean errorPending = false;
    private FrameListener outputListener;
    private boolean opened;
    private long lastPtsMs = 0;
    /**
     * The larger of lastPtsMs and basePtsMs is where attachSurface resumes, and basePtsMs is also
     * the lower bound for seek targets.
     */
    private long basePtsMs = 0;
    /**
     * Upper clamp for seek. It keeps its previous value, 0 at first, when AVInfo fails, and in
     * that case every seek target clamps to 0.
     */
    private long durationMs = 0;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    /**
     * The crop rectangle is left/top inclusive and right/bottom exclusive; see the format-change
     * branch.
     */
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;

    public HardwareDecoder(Context context, boolean syncFrames, FrameListener listener, Seekable frameFilter) {
        this.context = context;
        this.syncFrames = syncFrames;
        this.outputListener = listener;
        this.frameFilter = frameFilter;
    }

    /**
     * Runs when a new surface is created for a codec that already exists. Before Android N the
     * codec is reset and configured again; from N on, the surface is swapped in place. Either way
     * the seek flushes the codec, so the next frame is decoded onto the new surface.
     */
    private void attachSurface(Surface surface) {
        if (opened && codec != null) {
            if (surface != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    configureCodec();
                } else {
                    try {
                        codec.setOutputSurface(surface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Example: lastPtsMs 4200 and basePtsMs 0 give seek(4200), which moves the
                // extractor to the sync frame at or before 4.2 s.
                long currentPosition = Math.max(lastPtsMs, basePtsMs);
                seek(currentPosition);
            }
        }
    }

    /**
     * Does nothing without a surface or an opened source. The first call creates a decoder for the
     * track's mime type and takes its width and height from the track format; later calls reset
     * and reconfigure the same codec. A failure leaves codecReady false, so configure() returns
     * false.
     */
    private void configureCodec() {
        if (surface == null) {
            return;
        }
        if (opened) {
            if (codec == null) {
                try {
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (codec == null) {
                        codec = MediaCodec.createDecoderByType(mime);
                    }
                    codec.configure(format, surface, null, 0);
                    DebugLog.logVerbose(hashCode() + " > hardware code: " + (codec.getCodecInfo() != null ? codec.getCodecInfo().getName() : "???"));
                    codec.start();
                    codecReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    codecReady = false;
                }
            } else {
                try {
                    resetCodec();
                    codec.configure(format, surface, null, 0);
                    codec.start();
                    codecReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    codecReady = false;
                }
            }
        }
    }

    private TextureFrameData decodeFrame(boolean keepFrame, boolean ensureFrameOnce) {
        // A missing codec, source or surface is reported as the end of the stream.
        if (codec == null || !opened || !codecReady || !surfaceReady.get()) {
            frameInfo.isEnd = true;
            return frameInfo;
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        long startTime = System.nanoTime();
        // Each pass feeds some input, then polls output once; the loop ends on a returned frame,
        // end of stream, error, stall, abort or surface loss.
        while (!outputEnded && surfaceReady.get()) {
            if (abortCheck != null&&abortCheck.isSet()){
                break;
            }
            int packetCount = 0;
            // Input is fed until no buffer is free, the track ends, or three packets have been
            // queued.
            while (!inputEnded) {
                if (abortCheck != null&&abortCheck.isSet()){
                    break;
                }
                int inputBufIndex = codec.dequeueInputBuffer(0);
                if (inputBufIndex >= 0) {
                    ByteBuffer buffer = null;
                    int sampleSize = -1;
                    buffer = codec.getInputBuffer(inputBufIndex);
                    if (buffer != null) {
                        buffer.clear();
                        sampleSize = extractor.readSampleData(buffer, 0);
                        // A zero-size sample is skipped once by advancing and reading again.
                        if (sampleSize == 0) {
                            buffer.clear();
                            extractor.advance();
                            sampleSize = extractor.readSampleData(buffer, 0);
                        }
                    } else {
                        sampleSize = -1;
                    }
                    // A read of zero or less marks the end of the track, so an empty buffer with
                    // the end-of-stream flag is queued instead.
                    if (sampleSize <= 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    } else {
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        if (extractor.advance()) {
                            packetCount++;
                        }
                        // feed at most three packets before draining the output side
                        if (packetCount >= 3) {
                            break;
                        }
                    }
                }
                //INFO_TRY_AGAIN_LATER
                else if (inputBufIndex == -1) {
                     // The limit is 3500 × 1000 × 1000 ns, which is 3.5 s since entry or since the
                     // last output buffer. A longer stall ends both sides as an error; a shorter
                     // one only moves on to drain output.
                     if ((System.nanoTime() - startTime) > 3500L * 1000 * 1000) {
                         errorPending = true;
                         inputEnded = true;
                         outputEnded = true;
                         DebugLog.logDefault(hashCode() + " > dequeueInputBuffer INFO_TRY_AGAIN_LATER Timeout >  packetCount： " + packetCount);
                     }
                    break;
                } else {
                    //异常
                    errorPending = true;
                    inputEnded = true;
                    outputEnded = true;
                    DebugLog.logDefault(hashCode() + " > dequeueInputBuffer err inputBufIndex: " + inputBufIndex + " packetCount： " + packetCount);
                    break;
                }
            }
            // A zero timeout makes this a non-blocking poll, so the outer loop spins until output
            // appears.
            int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufIndex >= 0) {
                // Any output buffer restarts the stall timer.
                startTime = System.nanoTime();
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEnded = true;
                    frameInfo.pts = lastPtsMs;
                    frameInfo.isEnd = true;
                    // The end-of-stream buffer is rendered only if it carries data. Because
                    // outputEnded is now true, continue leaves the loop and isEnd is set below.
                    boolean shouldRendered = bufferInfo.size != 0;
                    releaseOutput(outputBufIndex, shouldRendered);
                    continue;
                }
                long presentationTimeMs = bufferInfo.presentationTimeUs / 1000;
                lastPtsMs = presentationTimeMs;
                frameInfo.pts = presentationTimeMs;
                frameInfo.isEnd = false;
                // The filter is consulted for every frame, even one that will not be rendered.
                boolean heeded = frameFilter != null && frameFilter.seek(presentationTimeMs);
                boolean shouldRendered = false;
                if (surfaceReady.get()) {
                    // keepFrame false never renders. keepFrame true renders when ensureFrameOnce
                    // is set or the filter agrees. Example: keepFrame true, ensureFrameOnce false,
                    // filter false drops the frame but still returns its pts.
                    if (!keepFrame) {
                    } else if (ensureFrameOnce || heeded) {
                        shouldRendered = true;
                    }
                }
                releaseOutput(outputBufIndex, shouldRendered);
                return frameInfo;
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if ((System.nanoTime() - startTime) > 3500L * 1000 * 1000) {
                    errorPending = true;
                    inputEnded = true;
                    outputEnded = true;
                    DebugLog.logDefault(hashCode() + " > dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED Timeout");
                    break;
                }
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outputFormat = codec.getOutputFormat();
                // Crop values are inclusive, so 1 is added to right and bottom. Example: crop-left
                // 0 and crop-right 1919 give cropRight 1920, a visible width of 1920.
                boolean containsKey = outputFormat.containsKey("crop-top")
                        && outputFormat.containsKey("crop-bottom")
                        && outputFormat.containsKey("crop-left")
                        && outputFormat.containsKey("crop-right");
                if (!containsKey) {
                    width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    cropLeft = 0;
                    cropRight = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    cropTop = 0;
                    cropBottom = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                } else {
                    width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    cropLeft = outputFormat.getInteger("crop-left");
                    cropRight = outputFormat.getInteger("crop-right") + 1;
                    cropTop = outputFormat.getInteger("crop-top");
                    cropBottom = outputFormat.getInteger("crop-bottom") + 1;
                }
                DebugLog.logDefault(hashCode() + " > dequeueOutputBuffer INFO_OUTPUT_FORMAT_CHANGED: " + width + " x " + height + " -> " + (cropRight - cropLeft) + " x " + (cropBottom - cropTop));
                // A zero width or height is treated like a stall. frameInfo is still filled in
                // below.
                if ((System.nanoTime() - startTime) > 3500L * 1000 * 1000||width==0||height==0) {
                    errorPending = true;
                    inputEnded = true;
                    outputEnded = true;
                    DebugLog.logDefault(hashCode() + " > dequeueOutputBuffer INFO_OUTPUT_FORMAT_CHANGED Timeout");
                }
                frameInfo.rotate = rotation;
                frameInfo.width = width;
                frameInfo.height = height;
                frameInfo.cropLeft = cropLeft;
                frameInfo.cropRight = cropRight;
                frameInfo.cropTop = cropTop;
                frameInfo.cropBottom = cropBottom;
            } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if ((System.nanoTime() - startTime) > 3500L * 1000 * 1000) {
                    errorPending = true;
                    inputEnded = true;
                    outputEnded = true;
                    DebugLog.logDefault(hashCode() + " > dequeueOutputBuffer INFO_TRY_AGAIN_LATER Timeout");
                    break;
                }
            } else {
                //异常
                errorPending = true;
                inputEnded = true;
                outputEnded = true;
                DebugLog.logDefault(hashCode() + " > dequeueOutputBuffer err outputBufIndex: " + outputBufIndex);
                break;
            }
        }
        // On abort, isEnd keeps whatever value it last had, so an abort is not reported as the
        // end.
        if (abortCheck != null && abortCheck.isSet()) {
            return frameInfo;
        }
        if (!surfaceReady.get()) {
            DebugLog.logDefault("H mIsSurfaceCreate false>>>");
        }
        // Every other way out of the loop counts as the end: end of stream, error, stall or loss
        // of the surface.
        frameInfo.isEnd = true;
        return frameInfo;
    }

    /**
     * start, stop and seek also call this, so a thread blocked in waitForFrame wakes early.
     */
    private void signalFrame() {
        synchronized (frameCount) {
            frameCount.incrementAndGet();
            frameCount.notify();
        }
    }

    /**
     * Drops any previous extractor and codec, so the next configure builds a fresh codec. No video
     * track leaves opened false. When AVInfo fails, the previous duration and rotation stay.
     */
    private void openSource(DecodeRequest request) {
        path = request.path;
        inputEnded = false;
        outputEnded = false;
        releaseExtractor();
        releaseCodec();
        if (extractor == null) {
            extractor = new MediaReader(true);
        }
        try {
            extractor.setDataSource(path);
            int idx = findVideoTrack(extractor);
            if (idx < 0) {
                opened = false;
                return;
            }
            extractor.selectTrack(idx);
            format = extractor.getTrackFormat(idx);
            AVInfo avInfo = AVInfoCache.getAvInfo(path);
            if (avInfo.success) {
                durationMs = avInfo.videoDuration;
                rotation = avInfo.videoRotation;
                DebugLog.logVerbose(hashCode() + " > path: " + path + " getFastAvInfo duration: " + durationMs);
            }
            opened = true;
        } catch (IOException e) {
            e.printStackTrace();
            opened = false;
        }
    }

    /**
     * Runs under lock so a frame callback cannot call updateTexImage mid-release. Stop and release
     * are tried separately, so a failed stop still releases.
     */
    private void releaseCodec() {
        synchronized (lock) {
            try {
                if (codec != null) {
                    codec.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (codec != null) {
                    codec.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            codec = null;
            codecReady = false;
        }
    }

    /**
     * opened and codecReady are cleared, so decodeFrame and seek refuse to run until the source is
     * opened again.
     */
    private void releaseExtractor() {
        if (extractor != null) {
            extractor.release();
            opened = false;
            codecReady = false;
            extractor = null;
        }
    }

    private void releaseOutput(int outputBufIndex, boolean render) {
        // The count is read before the release, so a callback that lands before the wait starts
        // still counts as the awaited frame.
        long countValues = frameCount.get();
        codec.releaseOutputBuffer(outputBufIndex, render);
        if (render) {
            waitForFrame(countValues);
        }
    }

    /**
     * Used before reconfiguring; the codec object stays non-null, but codecReady is false until
     * the next start.
     */
    private void resetCodec() {
        if (codec == null) {
            return;
        }
        try {
            codec.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        codecReady = false;
    }

    /**
     * Returns the index of the first track whose mime starts with "video/", or -1 if there is
     * none.
     */
    private int findVideoTrack(MediaReader mediaReader) {
        int count = mediaReader.getTrackCount();
        int preference = -1;
        for (int index = 0; index < count; index++) {
            MediaFormat format = mediaReader.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return index;
            }
        }
        return preference;
    }

    // Waits briefly until the SurfaceTexture reports the frame that was just rendered.
    private void waitForFrame(long v) {
        {
            if (!syncFrames) {
                return;
            }
            long now = System.currentTimeMillis();
            synchronized (frameCount) {
                if ((v + 1) > frameCount.get()) {
                    try {
                        frameCount.wait(300);
                    } catch (InterruptedException e) {
                        DebugLog.logVerbose("wait InterruptedException v+1: " + (v + 1) + " Frame: " + frameCount.get());
                    }
                }
                if ((v + 1) != frameCount.get()) {
                    DebugLog.logVerbose("wait v+1: " + (v + 1) + " Frame: " + frameCount.get() + " t: " + (System.currentTimeMillis() - now));
                } else {
                    long span = System.currentTimeMillis() - now;
                    if (span > 90) {
                        DebugLog.logVerbose("wait timeout: " + span + " v+1: " + (v + 1) + " Frame: " + frameCount.get());
                    }
                }
            }
        }
    }

    @Override
    public boolean configure(DecodeRequest req) {
        // The path is stored before the check; a null or empty path returns false.
        if (TextUtils.isEmpty(this.path = req.path)) {
            return false;
        }
        openSource(req);
        // Without a surface the source is opened but no codec is made, and a later stop() will not
        // make one, because attachSurface needs an existing codec; so stop() must come before
        // configure().
        if (!surfaceReady.get()) {
            return false;
        }
        if (!opened) {
            return false;
        }
        configureCodec();
        return codecReady;
    }

    @Override
    public void setSource(DualFlag flag) {
        // Once the flag is set, decodeFrame stops at its next loop check.
        this.abortCheck = flag;
    }

    @Override
    public void start() {
        // Tears down the texture path; the GL delete needs the texture's context current on this
        // thread. It acts only when a surface exists.
        signalFrame();
        if (surfaceReady.get()) {
            // Cleared first, so decodeFrame stops before the surface goes away.
            surfaceReady.set(false);
            synchronized (lock) {
                synchronized (frameInfo.lock) {
                    frameInfo.textureType = -1;
                    frameInfo.textureIds = new int[]{-1};
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture.setOnFrameAvailableListener(null);
                        surfaceTexture = null;
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    if (textureIds[0] != -1) {
                        GLES20.glDeleteTextures(1, textureIds, 0);
                        textureIds[0] = -1;
                    }
                }
            }
        } else {
            return;
        }
    }

    @Override
    public void stop() {
        // Builds the texture, SurfaceTexture and Surface on the GL context current on the calling
        // thread; it does nothing if they already exist.
        signalFrame();
        if (surfaceReady.get()) {
            return;
        }
        synchronized (lock) {
            synchronized (frameInfo.lock) {
                GLES20.glGenTextures(1, textureIds, 0);
                frameInfo.textureType = 1;
                frameInfo.textureIds = new int[]{textureIds[0]};
                surfaceTexture = new SurfaceTexture(textureIds[0]);
                surface = new Surface(surfaceTexture);
                surfaceTexture.setOnFrameAvailableListener(frameListener);
            }
            // An already configured codec is moved onto the new surface and seeked back to where
            // it stood.
            attachSurface(surface);
        }
        // Set last, so decodeFrame cannot run against a half-built surface.
        surfaceReady.set(true);
    }

    @Override
    public TextureFrameData getFrame(boolean keepFrame, boolean ensureFrameOnce) {
        System.currentTimeMillis();
        return decodeFrame(keepFrame, ensureFrameOnce);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean isEnded() {
        boolean hadException = errorPending;
        errorPending = false;
        return hadException;
    }

    @Override
    public synchronized void release() {
        errorPending = false;
        synchronized (lock) {
            frameInfo.textureType = -1;
            frameInfo.textureIds = new int[]{-1};
        }
        releaseCodec();
        releaseExtractor();
    }

    @Override
    public boolean seek(long seekTimeMs) {
        signalFrame();
        if (opened && codecReady) {
            boolean shouldDrain = outputEnded;
            outputEnded = false;
            inputEnded = false;
            synchronized (lock) {
                try {
                    codec.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The extractor works in microseconds. Example: basePtsMs 0, seek 5000 and duration
            // 12000 give 5,000,000; seek 20000 clamps to 12,000,000.
            long target = Math.max(basePtsMs * 1000, seekTimeMs * 1000);
            target = Math.min(target, durationMs * 1000);
            extractor.seekTo(target, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            return true;
        }
        return false;
    }

    @Override
    public void setOnFrameAvailableListener(FrameListener listener) {
        this.outputListener = listener;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
