/*
 * Wraps a hardware decoder with a software fallback behind one FrameSource, and filters seek
 * requests using the key-frame table from AVInfoCache. configure reads duration, frame count and
 * key frames for the path, then builds a HardwareDecoder when cfg.loop is set, switching to
 * TextureSoftwareDecoder if that decoder's configure fails; without loop it builds the software
 * decoder directly. Frames from whichever decoder is current reach the listener through
 * frameCallback, and getFrame records each frame's pts so seek and seekPreview can skip seeks that
 * forward decoding will reach anyway. The playing flag is set true by stop() and false by start(),
 * and configure, getFrame and both seek methods do nothing while it is false.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.media.audio.DualFlag;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

class HardwareFallbackDecoder implements FrameSource {
    private final Context context;
    private final GlRenderManager handler;
    private final Seekable seekValidator;

    @Nullable
    private DualFlag outputSurface;
    private FrameListener frameListener;

    private String sourcePath;
    /**
     * Pts of the last non-null frame; the recovery paths in getFrame and seek move a rebuilt
     * decoder back to it.
     */
    private long lastPtsMs = 0;
    /**
     * -1 means unknown: getFrame sets it so when no frame came back or the frame's textureType is
     * still -1.
     */
    private long lastSeekTimeMs = -1;// 记录前一次seek时间
    private int frameIntervalMs = -40;// 记录帧间间隔
    private int[] keyFrameTimes;
    private long durationMs = -1L;
    private FrameSource currentDecoder;
    private DecodeRequest config;
    /**
     * Counts consecutive seeks that found the decoder ended; release() zeroes it, so seek saves
     * and restores it around configure.
     */
    private int recreateCount = 0;
    private final AtomicBoolean playing = new AtomicBoolean(false);
    private boolean seekPending;

    /**
     * Largest forward jump, in ms, that seek lets the running decoder cover by decoding instead of
     * seeking.
     */
    private static int MAX_SEEK_GAP_MS = 1250;

    /**
     * Handed to every decoder this class builds, so the listener set once keeps receiving frames
     * after a switch to software or a rebuild.
     */
    private final FrameListener frameCallback = new FrameListener() {
        @Override
        public void onFrameAvailable(TextureFrameData frame) {
            if (frameListener != null) {
                frameListener.onFrameAvailable(frame);
            }
        }
    };

    public HardwareFallbackDecoder(Context context, GlRenderManager handler,
                                   Seekable validator) {
        this.context = context;
        this.handler = handler;
        this.seekValidator = validator;
    }

    @Override
    public void setOnFrameAvailableListener(FrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public void setSource(DualFlag flag) {
        // Kept so a HardwareDecoder built later in configure gets the same target; a decoder that
        // already exists gets it at once.
        this.outputSurface = flag;
        if (currentDecoder != null) {
            currentDecoder.setSource(flag);
        }
    }

    @Override
    public boolean configure(DecodeRequest cfg) {
        // Stored before validation, so getFrame and seek rebuild with whatever request was passed
        // last.
        this.config = cfg;
        if (cfg == null || TextUtils.isEmpty(cfg.path)) {
            return false;
        }

        if (!playing.get()) return false;
        sourcePath = cfg.path;
        durationMs = -1L;
        keyFrameTimes = null;
        AVInfo avInfo = AVInfoCache.getQuickAvInfo(sourcePath);
        keyFrameTimes = avInfo.keyFrameTime;
        // The video-stream duration is preferred; the container duration is used only when that is
        // negative, and if both are negative durationMs stays -1.
        if (avInfo.videoDuration >= 0) {
            durationMs = avInfo.videoDuration;
        } else if (avInfo.duration >= 0) {
            durationMs = avInfo.duration;
        }

        float frameIntervalMs = 40; // 默认帧间隔
        if (durationMs > 0 && avInfo.frameCount > 0) {
            frameIntervalMs = (durationMs * 1.0f / avInfo.frameCount);
        }
        // A measured interval between 10 and 60 ms is widened by 20%, anything else becomes 42:
        // 6000 ms over 200 frames gives 30, stored as 36; with no frame count the default 40
        // becomes 48.
        if (frameIntervalMs > 10 && frameIntervalMs < 60) {
            this.frameIntervalMs = (int) (frameIntervalMs * 1.2f);
        } else {
            this.frameIntervalMs = 42;
        }

        // The old decoder is released before a new one is built; this also zeroes recreateCount.
        release();

        if (cfg.loop) {
            currentDecoder = new HardwareDecoder(context, cfg.mute, frameCallback, seekValidator);
            currentDecoder.setSource(outputSurface);
            // Each new decoder is stopped through handler.postAndWait before its configure is
            // called.
            handler.postAndWait(() -> {
                onHardwareReady();
            });

            if (currentDecoder.configure(cfg)) return true;

            // On hardware failure the software decoder takes over and cfg.loop is cleared, so
            // later rebuilds from getFrame or seek go straight to software.
            DebugLog.logDefault("TextureHardwareDecoder: error");
            release();
            currentDecoder = new TextureSoftwareDecoder(context, handler, frameCallback);
            handler.postAndWait(() -> {
                onFallbackReady();
            });
            cfg.loop = false;
            return currentDecoder.configure(cfg);
        } else {
            currentDecoder = new TextureSoftwareDecoder(context, handler, frameCallback);
            handler.postAndWait(() -> {
                onSoftwareReady();
            });
            return currentDecoder.configure(cfg);
        }
    }

    private void onHardwareReady() {
        currentDecoder.stop();
    }

    private void onFallbackReady() {
        currentDecoder.stop();
    }

    private void onSoftwareReady() {
        currentDecoder.stop();
    }

    @Override
    public void start() {
        // Acts only while playing is true: starts the current decoder, then clears playing, which
        // blocks configure, getFrame and seeks until stop() runs; SyncFrameProvider calls this
        // from releaseTextures.
        if (!playing.get()) {
            return;
        }
        if (playing.get()) {
            if (null != currentDecoder) {
                currentDecoder.start();
            }
        }
        playing.set(false);
    }

    @Override
    public void stop() {
        // Mirror of start(): acts only while playing is false, stops the current decoder and sets
        // playing; SyncFrameProvider calls this from createTextures.
        if (playing.get()) {
            return;
        }
        if (!playing.get()) {
            if (null != currentDecoder) {
                currentDecoder.stop();
            }
        }
        playing.set(true);
    }

    @Override
    public boolean isAvailable() {
        return null != currentDecoder && currentDecoder.isAvailable();
    }

    @Override
    public void release() {
        recreateCount = 0;
        if (currentDecoder != null) {
            currentDecoder.release();
        }
    }

    @Override
    public boolean isEnded() {
        // Always false here; seek asks currentDecoder.isEnded() instead.
        return false;
    }

    /**
     * Returns the greatest key time at or before the target and the smallest after it, -1 where
     * none exists; keys 0,2000,4000 give [2000,4000] for 2500 and [4000,-1] for 5000.
     */
    private int[] findAdjacentKeyFrames(int targetTime) {
        int[] result = {-1, -1};// [前一关键帧, 后一关键帧]
        if (keyFrameTimes == null || keyFrameTimes.length == 0) return result;

        int prevKey = Integer.MIN_VALUE;
        int nextKey = Integer.MAX_VALUE;

        for (int i = 0; i < keyFrameTimes.length; i++) {
            int diff = keyFrameTimes[i] - targetTime;
            if (diff <= 0 && keyFrameTimes[i] > prevKey) {
                prevKey = keyFrameTimes[i];
            }
            if (diff > 0 && keyFrameTimes[i] < nextKey) {
                nextKey = keyFrameTimes[i];
            }
        }

        if (prevKey <= targetTime && prevKey != Integer.MIN_VALUE) {
            result[0] = prevKey;
        }  else if (nextKey != Integer.MAX_VALUE && prevKey == Integer.MIN_VALUE) {
            result[0] = 0;
        }
        if (nextKey >= targetTime && nextKey != Integer.MAX_VALUE) {
            result[1] = nextKey;
        }

        return result;
    }

    @Override
    public TextureFrameData getFrame(boolean first, boolean decoded) {
        if (!playing.get()) return null;
        // A decoder that reports itself unavailable is still asked for a frame, but without the
        // exception fallback.
        if (currentDecoder != null) {
            if (currentDecoder.isAvailable()) {
                try {
                    lastFrame = currentDecoder.getFrame(first, decoded);
                } catch (Exception e) {
                    // Any exception is taken as a hardware failure: the config is rebuilt with
                    // loop off, which selects the software decoder, moved to the last returned pts
                    // and asked again.
                    e.printStackTrace();
                    DebugLog.logVerbose("nextFrame error use software");
                    lastFrame = null;
                    // 硬解错误，使用软解
                    config.loop = false;
                    if (configure(config)) {
                        currentDecoder.seek(lastPtsMs);
                        lastFrame = currentDecoder.getFrame(first, decoded);
                    }
                }
            } else
                lastFrame = currentDecoder.getFrame(first, decoded);
            if (lastFrame != null) {
                lastPtsMs = lastFrame.pts;
                // Frames whose textureType was never set give no usable position, so the last seek
                // time goes back to unknown.
                if (lastFrame.textureType == -1) {
                    lastSeekTimeMs = -1;
                } else {
                    lastSeekTimeMs = lastPtsMs;
                }
            } else {
                lastSeekTimeMs = -1;
            }
            return lastFrame;
        }
        lastSeekTimeMs = -1;
        return null;
    }

    private TextureFrameData lastFrame;

    // 只有目标之前存在关键帧，且 lastSeekTimeMs 不在关键帧区间内时才向前 seek
    public boolean seekPreview(long timeMs) {
        // Seeks when the last position is unknown or the target is less than one interval past it;
        // a larger forward step seeks only if a later key frame exists and the last position lies
        // outside the target's key-frame span, e.g. keys 0,2000,4000: last 1000 to 2500 seeks,
        // last 2100 to 2500 decodes on.
        if (!playing.get()) return false;
        if (currentDecoder != null) {
            seekPending = false;
            if (!currentDecoder.isEnded()) {
                int[] perNextKeys = findAdjacentKeyFrames((int) timeMs);
                boolean mustSeek = true;
                if (perNextKeys[0] != -1) {
                    if (lastSeekTimeMs >= 0 && timeMs >= (lastSeekTimeMs + frameIntervalMs)) {
                        seekPending = true;
                        if (perNextKeys[1] != -1
                                && (perNextKeys[0] > lastSeekTimeMs || lastSeekTimeMs > perNextKeys[1])) {
                            DebugLog.logDefault("\u5411\u524d seek perNextKeys[1]: " + perNextKeys[1]);
                        } else {
                            mustSeek = false;
                        }
                    }
                } else {
                    // 没有找到关键帧
                    mustSeek = false;
                }
                if (mustSeek) {
                    DebugLog.logDefault("->seek mustSeek: " + mustSeek + " mCurTimeUseBySeek: " + lastSeekTimeMs
                            + " timeMs: " + timeMs + " >>> " + (timeMs - lastSeekTimeMs));
                    return currentDecoder.seek(timeMs);
                }
            }
        }
        return false;
    }

    @Override
    public boolean seek(long timeMs) {
        if (!playing.get()) return false;

        boolean mustReSeek = true;
        if (currentDecoder != null) {
            seekPending = false;
            if (currentDecoder.isEnded()) {
                recreateCount++;
                DebugLog.logVerbose("seek >>> error 重新创建");
                // On the second consecutive ended seek, lastFrame is dropped and loop cleared so
                // the rebuild uses the software decoder.
                if (recreateCount >= 2) {
                    lastFrame = null;
                    config.loop = false;
                }
                // 重新创建
                int count = recreateCount;
                boolean recreated = configure(config);
                recreateCount = count;
                if (recreated) {
                    // Resumes from the last returned pts, not from timeMs.
                    return currentDecoder.seek(lastPtsMs);
                }
            } else {
                int[] perNextKeys = findAdjacentKeyFrames((int) timeMs);
                // Without a key-frame table a seek is issued for backward or sub-interval steps
                // and for jumps beyond MAX_SEEK_GAP_MS: with a 48 ms interval and last 1000, 1030
                // seeks, 1500 does not, 2300 seeks.
                if (perNextKeys[0] == -1) {
                    // 没有找到关键帧
                    if (lastSeekTimeMs >= 0) {
                        // 差距小于一帧时间 或者跨度大于 seek 最大值时，调用 currentDecoder seek 事件
                        mustReSeek = (timeMs - lastSeekTimeMs) < frameIntervalMs
                                || (timeMs - lastSeekTimeMs) > MAX_SEEK_GAP_MS;
                        seekPending = (timeMs - lastSeekTimeMs) >= frameIntervalMs;
                    }
                } else {
                    // With key frames, a forward step of at least one interval skips the seek when
                    // no later key frame exists, when the last position shares the target's
                    // key-frame span, or when the jump is at most MAX_SEEK_GAP_MS.
                    if (lastSeekTimeMs >= 0) {
                        // 存在上一次seek时间
                        if (timeMs >= (lastSeekTimeMs + frameIntervalMs)) {
                            // 向前 seek 检查，timeMs 大于等于 lastSeekTimeMs 和 一帧的时间
                            seekPending = true;
                            if (perNextKeys[1] == -1) {
                                // 后面没有关键帧，不 seek
                                mustReSeek = false;
                            } else {
                                if (perNextKeys[0] <= lastSeekTimeMs && lastSeekTimeMs <= perNextKeys[1]) {
                                    // 向后 seek 检查，lastSeekTimeMs 在关键帧区间范围内，不 seek
                                    mustReSeek = false;
                                } else if ((timeMs - lastSeekTimeMs) <= MAX_SEEK_GAP_MS) {
                                    // 跨度不大于 seek 最大值时，不 seek
                                    mustReSeek = false;
                                }
                            }
                        }
                    }
                }

                if (!mustReSeek) {
                    // A mute request, which SyncFrameProvider also treats as a long video, forces
                    // the seek even when the checks skipped it; a null config returns false.
                    if (config == null || !config.mute) {
                        return false;
                    }
                }

                return currentDecoder.seek(timeMs);
            }
        }

        // Reached with no decoder, or when rebuilding an ended decoder failed.
        return false;
    }
}
