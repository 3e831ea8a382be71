/*
 * Decodes a video through the native AVNative decoder and uploads chosen frames into three GL
 * textures, passed as y, cb and cr, exposing them through one shared TextureFrameData. configure
 * reads duration and rotation from AVInfoCache and opens a native handle, and decodeFrame yields
 * frames only while that handle exists and texturesCreated is set. decodeFrame pulls frames in a
 * loop on the calling thread, fills the frame's size, crop and pts, then hands the texture upload
 * to renderThread, where it runs under frame.lock. seek clamps its target and clears the end flag,
 * and release frees the native handle and resets the texture ids readers see.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import app.media.audio.DualFlag;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVNative;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.Arrays;
import java.util.UUID;

/**
 * Software video decoder that writes decoded frames into three GL textures.
 */
class TextureSoftwareDecoder implements FrameSource {

    private final Context context;

    private final GlRenderManager renderThread;
    /**
     * Frame data handed out to callers
     */
    private final TextureFrameData frame = new TextureFrameData();

    /**
     * Info of the last decoded frame
     */
    private final AVFrameInfo frameInfo = new AVFrameInfo();

    /**
     * The three texture ids passed to the native decoder
     */
    private final int[] textures = new int[3];
    /**
     * Set by configure from the request path and used as the AVInfoCache lookup key.
     */
    protected String sourcePath;
    /**
     * Native decoder handle, -1 when not created
     */
    protected int handle = -1;

    /**
     * Video length from AVInfo; configure fails while it stays zero or below, and seek uses it as
     * the upper clamp.
     */
    private long duration = 0;
    private long lastPts = 0;
    /**
     * Lower clamp for seek, taken from the request's start.
     */
    private long startTime = 0;
    /**
     * Copied into frame.rotate for every frame decodeFrame accepts.
     */
    private int rotation = 0;
    /**
     * While false, decodeFrame skips decoding and reports the end.
     */
    private boolean texturesCreated = false;
    /**
     * Set once the native decoder returns no valid frame; it stops every later decodeFrame loop
     * until seek clears it.
     */
    private boolean endOfStream = false;
    /**
     * Position requested by the last seek
     */
    private long seekPosition;
    private final String uuid = UUID.randomUUID().toString();
    private FrameListener frameListener;

    /**
     * @param renderThread thread the texture uploads are posted to
     * @param listener  to be notified when a frame is available
     */
    public TextureSoftwareDecoder(Context context, GlRenderManager renderThread, FrameListener listener) {
        this.context = context;
        this.renderThread = renderThread;
        this.frameListener = listener;
    }

    @Override
    public boolean isAvailable() {
       return false;
    }

    @Override
    public boolean isEnded() {
        return false;
    }

    /**
     * Runs on the render thread: uploads the frame at ts into the textures
     */
    private void renderSeekFrame(long ts, int y, int cb, int cr) {
        // Holding frame.lock keeps the upload from interleaving with the texture id changes made
        // under the same lock, and binding texture 0 afterwards leaves no texture bound on the
        // render thread.
        synchronized (frame.lock) {
            // isEnd is cleared only when the native upload succeeds; on failure it keeps its
            // earlier value.
            if (AVNative.AVDecoderNextFrameTexture2(handle, ts, y, cb, cr)) {
                frame.isEnd = false;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        }
    }

    /**
     * Runs on the render thread: uploads the frame at ts into the textures
     */
    private void renderNextFrame(long ts, int y, int cb, int cr) {
        synchronized (frame.lock) {
            if (AVNative.AVDecoderNextFrameTexture2(handle, ts, y, cb, cr)) {
                frame.isEnd = false;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        }
    }


    @Override
    public void setSource(DualFlag cancelFrame) {
        /** ignore */
    }

    @Override
    public boolean configure(DecodeRequest decodeRequest) {
        // Assigns sourcePath and tests it in one step, so a null or empty path fails before any
        // native call.
        if (TextUtils.isEmpty(sourcePath = decodeRequest.path)) {
            return false;
        }

        startTime = decodeRequest.startMs;

        AVInfo avInfo = AVInfoCache.getAvInfo(sourcePath);
        // If the lookup fails, duration keeps its earlier value, which is 0 on a fresh instance,
        // so the check below rejects the source.
        if (avInfo.success) {
            duration = avInfo.videoDuration;
            rotation = avInfo.videoRotation;
            DebugLog.logVerbose("TextureSoftwareDecoder AVInfo mDuration: " + duration);
        }
        if (duration <= 0) {
            return false;
        }

        // -1 is treated as failure here and is the same marker decodeFrame and seek test for an
        // unconfigured decoder.
        handle = AVNative.AVDecoderCreate(sourcePath, 0, false);
        return handle != -1;
    }

    @Override
    public void start() {
        if (!texturesCreated) {
            return;
        }
        texturesCreated = false;

        synchronized (frame.lock) {
            frame.textureType = -1;
            frame.textureIds = new int[]{-1, -1, -1};
            if (textures[0] != -1 || textures[1] != -1 || textures[2] != -1) {
                GLES20.glDeleteTextures(3, textures, 0);
            }
            Arrays.fill(textures, -1);
        }
    }

    @Override
    public void stop() {
        if (texturesCreated) {
            return;
        }
        synchronized (frame.lock) {
            GLES20.glGenTextures(3, textures, 0);
            frame.textureType = 0;
            frame.textureIds = new int[]{textures[0], textures[1], textures[2]};
        }
        texturesCreated = true;
    }

    @Override
    public TextureFrameData getFrame(boolean realTime, boolean render) {
        decodeFrame(realTime, render);
        // Frame fields persist across calls, so after the stream ends the listener is still
        // notified with the last positive size.
        if (frame.width > 0 && frame.height > 0 && frameListener != null) {
            frameListener.onFrameAvailable(frame);
        }
        return frame;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native handle if release was never called; a second release is harmless
        // because handle is then -1.
        release();
        super.finalize();
    }

    /**
     * Reads frames until one is accepted or the stream ends. With accurate set, a frame is
     * accepted once its pts is at least seekPosition minus 10, otherwise only when render is set;
     * frames failing both are skipped without upload. Example: after seek(1000), accurate decoding
     * skips pts 960 and accepts pts 995, since 995 >= 990.
     */
    public TextureFrameData decodeFrame(boolean accurate, boolean render) {
        // not configured or no textures: report the end
        if (handle == -1 || !texturesCreated) {
            synchronized (frame.lock) {
                frame.isEnd = true;
                return frame;
            }
        }

        // Copied into effectively final locals so the lambdas posted below can capture them.
        int y = textures[0];
        int cb = textures[1];
        int cr = textures[2];

        while (!endOfStream) {
            // A zero return or a non-positive size counts as the end of the stream; a valid ts is
            // passed back to the native upload call.
            long ts = AVNative.AVDecoderNextFrameTexture1(handle, frameInfo);
            if (ts != 0 && frameInfo.width > 0 && frameInfo.height > 0) {
                lastPts = frameInfo.pts;
                int width = frameInfo.width;
                int height = frameInfo.height;
                int pts = frameInfo.pts;
                if (pts >= seekPosition - 10 && accurate) {
                    // the decoded frame position is >= the exact seek position

                    frame.rotate = rotation;
                    frame.width = width;
                    frame.height = height;
                    frame.cropLeft = 0;
                    frame.cropTop = 0;
                    frame.cropRight = width;
                    frame.cropBottom = height;
                    frame.pts = pts;

                    // The upload runs inside the lambda given to renderThread, not on this thread,
                    // because it makes GL calls.
                    renderThread.postAndWait(() -> renderSeekFrame(ts, y, cb, cr));
                    return frame;
                }
                if (render) {
                    frame.rotate = rotation;
                    frame.width = width;
                    frame.height = height;
                    frame.cropLeft = 0;
                    frame.cropTop = 0;
                    frame.cropRight = width;
                    frame.cropBottom = height;
                    frame.pts = pts;
                    renderThread.postAndWait(() -> renderNextFrame(ts, y, cb, cr));
                    return frame;
                }
            } else {
                // no more valid frames: mark the end
                endOfStream = true;
                frame.isEnd = true;
            }
        }
        // Reached only when the loop ends on endOfStream, including when it was already set on
        // entry.
        frame.isEnd = true;
        return frame;
    }

    @Override
    public void release() {
        synchronized (frame.lock) {
            // Texture ids are cleared under frame.lock before the native handle is freed.
            frame.textureType = -1;
            frame.textureIds = new int[]{-1, -1, -1};
        }
        if (handle != -1) {
            AVNative.AVDecoderRelease(handle);
            handle = -1;
        }
    }

    /**
     * Seeks to the given time, clamped between the start time and the duration
     */
    @Override
    public boolean seek(long time) {
        // Clamps to startTime first and then to duration, so if startTime exceeds duration the
        // result is duration. Example: startTime 500, duration 3000: seek(100) gives 500 and
        // seek(4000) gives 3000. endOfStream is cleared even when no handle exists or the native
        // seek fails.
        endOfStream = false;
        seekPosition = Math.max(startTime, time);
        seekPosition = Math.min(seekPosition, duration);

        // The position is narrowed to int for the native call, and a negative native result counts
        // as failure.
        return handle != -1 && AVNative.AVDecoderSeek(handle, (int) seekPosition, true) >= 0;
    }

    @Override
    public void setOnFrameAvailableListener(FrameListener listener) {
        this.frameListener = listener;
    }
}
