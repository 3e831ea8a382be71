/*
 * Decodes a video file into raw YUV byte planes through AVVideoDecoder and hands them out one at a
 * time as FrameData. setSource must come first: it loads cached file info, picks a hardware or
 * software decoder from the file extension, codec id, frame size limits and chip, opens it, and
 * seeks to the configured start. nextFrame then pulls frames until nothing valid comes back, which
 * latches an end-of-stream flag that only seekTo, seek or reset clears. supports and matches let a
 * caller reuse the open decoder for a new Config with the same path and output size.
 */
package com.elnenor.videotemplatelibs.v3.video.decoder;

import android.content.Context;
import android.text.TextUtils;

import app.media.audio.AudioDecoder;
import app.media.audio.DecodeParams;
import app.video.decode.FrameData;
import app.video.decode.MediaCodecUtils;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVVideoDecoder;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.utils.ChipModelCheck;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.util.Arrays;

public class FrameDecoder implements AudioDecoder {
    private AVVideoDecoder decoder;
    protected AVInfo videoInfo;
    private AVFrameInfo frameInfo = new AVFrameInfo();

    /**
     * setSource writes its decision back into useHardware and, in the cases it handles, into
     * offset.
     */
    public static class Config implements DecodeParams {
        public String path;
        public int startPts;
        public int startFrame;
        public int durationMs;
        public boolean loop;
        public int outputSize;
        public boolean cacheEnabled;
        /**
         * Passed as the third argument to the decoder's create; setSource sets it to 25 or 0 in
         * the cases it handles.
         */
        public int offset=0;
        public boolean forceHevcCheck =false;
        //defult true
        public boolean useHardware = true;
        public boolean cacheEnabled2 = false;
        public float speed = 1;
        // save (export) mode: set by the scene, passed on to the texture decoder
        public boolean mirror;
    }

    private Config config;
    private boolean endOfStream;
    protected int startPosition;
    protected int duration;
    /**
     * True only after create succeeded in the latest setSource; decodeFrame and seekTo do nothing
     * while it is false.
     */
    private boolean decoderReady;
    /**
     * Set by reset and cleared by nextFrame and seek, so back-to-back reset calls seek to the
     * start only once.
     */
    private boolean pendingSeek;
    private final Context context;

    public FrameDecoder(Context context) {
        this.context = context;
    }

    /**
     * Builds a black frame as two planes: a full-size luma plane left at 0 and a half-size chroma
     * plane filled with -128, which is 128 as an unsigned byte, the neutral chroma value. For
     * 32x32 that is 1024 and 512 bytes.
     */
    private byte[][] allocPlanes(int width, int height) {
        byte[][] planes = new byte[2][];
        byte[] y = new byte[width * height];
        byte[] uv = new byte[width * height / 2];

        Arrays.fill(uv, (byte) -128);

        planes[0] = y;
        planes[1] = uv;
        return planes;
    }

    /**
     * Once end of stream is latched, no further decode call is made.
     */
    private byte[][] readFrame(AVFrameInfo frameInfo) {
        return endOfStream ? null : decodeFrame(frameInfo);
    }

    private boolean isValidFrame(byte[][] planes) {
        // A first plane of one byte or less counts as no picture.
        return planes != null && planes.length > 0 && planes[0] != null && planes[0].length > 1;
    }

    private boolean isMp4Path(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            return path.endsWith(".mp4");
        } else {
            return false;
        }
    }
    private byte[][] decodeFrame(AVFrameInfo info) {
        if (decoderReady && config != null && null != decoder) {
            Object frame = decoder.nextFrame(info);
            return toPlanes(frame);
        } else {
            return null;
        }
    }

    /**
     * The decoder may return one buffer or an array of planes; one buffer becomes a one-plane
     * array, and any other type yields null, which nextFrame treats as end of stream.
     */
    private byte[][] toPlanes(Object data) {
        if (data instanceof byte[]) {
            return new byte[][]{(byte[])data};
        } else {
            return data instanceof byte[][] ? (byte[][])data : null;
        }
    }

    /**
     * Clears pendingSeek so a later reset seeks again, and never seeks before the configured
     * start: seek(0) with start 500 seeks to 500.
     */
    @Override
    public boolean seek(int startPosition) {
        this.pendingSeek = false;
        return this.seekTo(Math.max(startPosition, this.startPosition), false);
    }

    /**
     * Same path and output size means the open decoder can serve the request; the new Config then
     * replaces the old one with its start and duration, without rebuilding the decoder. mConfig
     * must be a Config, or the cast throws.
     */
    @Override
    public boolean supports(DecodeParams mConfig) {
        if (config != null && !TextUtils.isEmpty(config.path) && mConfig != null) {
            Config localofConfig = (Config)mConfig;
            if (this.config.path.equals(localofConfig.path) && this.config.outputSize == localofConfig.outputSize) {
                this.config = localofConfig;
                this.startPosition = localofConfig.startPts;
                this.duration = localofConfig.durationMs;
                return true;
            }
        }
        return false;
    }

    public int getHeight() {
        return this.videoInfo != null ? this.videoInfo.height : 0;
    }

    /**
     * Same test as supports, but the current config and positions stay as they are.
     */
    @Override
    public boolean matches(DecodeParams mConfig) {
        if (this.config != null && !TextUtils.isEmpty(this.config.path) && mConfig != null) {
            Config localofConfig = (Config)mConfig;
            if (this.config.path.equals(localofConfig.path) && this.config.outputSize == localofConfig.outputSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any invalid frame, or a null from an unready decoder, latches end of stream and sets pts to
     * -1; every later call returns null until a seek or reset.
     */
    @Override
    public Frame nextFrame() {
        System.currentTimeMillis();
        this.pendingSeek = false;
        byte[][] planes = this.readFrame(this.frameInfo);
        if (this.isValidFrame(planes) && !endOfStream) {
            FrameData frame = new FrameData();
            frame.setPlanes(planes);
            frame.setTimestamp(this.frameInfo.pts);
            frame.setWidth(this.frameInfo.width);
            frame.setHeight(this.frameInfo.height);
            frame.setEnd(this.endOfStream);
            frame.setStride(this.frameInfo.format);
            return frame;
        } else {
            this.endOfStream = true;
            this.frameInfo.pts = -1;
            return null;
        }
    }

    @Override
    public int getStartPos() {
        return this.startPosition;
    }

    /**
     * Falls back to 32x32 when the size is unknown or tiny (a side under 2, or area under 16),
     * then rounds odd sides down, so 1281x721 becomes 1280x720 and the half-size chroma plane
     * divides evenly. The frame carries timestamp -1 and the end flag.
     */
    public FrameData createBlankFrame() {
        int i = this.getWidth();
        int j = this.getHeight();
        if(i < 2 || j < 2 || i * j < 16){
            i = 32;
            j = 32;
        }
        // 宽高取偶数
        if(i % 2 == 1 || j % 2 == 1) {
            if (i % 2 == 1) {
                --i;
            }
            if (j % 2 == 1) {
                --j;
            }
        }

        byte[][] planes = this.allocPlanes(i, j);
        FrameData FrameData = new FrameData();
        FrameData.setPlanes(planes);
        FrameData.setTimestamp(-1);
        FrameData.setWidth(i);
        FrameData.setHeight(j);
        FrameData.setEnd(true);
        FrameData.setStride(25);
        return FrameData;
    }

    public int getWidth() {
        if (this.videoInfo != null) {
           return videoInfo.width;
        } else {
           return 0;
        }
    }

    public boolean seekTo(int seekPosition, boolean flag) {
        this.endOfStream = false;
        // Clamped here too, so direct callers cannot seek before the start either.
        seekPosition = Math.max(seekPosition, this.startPosition);
        if (this.decoder != null && this.decoderReady) {
            return this.decoder.seek(seekPosition, flag);
        } else {
            return false;
        }
    }

    /**
     * Each call with an existing, non-empty path releases any previous decoder and opens a new
     * one; pts is set to -1 first so no old timestamp survives.
     */
    public void setSource(Config mConfig) {
        this.frameInfo.pts = -1;
        this.config = mConfig;
        if (this.config != null) {
            this.startPosition = this.config.startPts;
            this.duration = this.config.durationMs;
            // A missing file returns here with config and positions updated, and any earlier
            // decoder left in place but no longer ready.
            if (!FileUtils2.fileExists(this.config.path)) {
                this.decoderReady = false;
                return;
            }

            this.videoInfo = AVInfoCache.getAvInfo(this.config.path);
            // A zero or negative requested duration falls back to the file's full duration.
            if (this.duration <= 0) {
                this.duration = this.videoInfo.duration;
            }

            if (!TextUtils.isEmpty(this.config.path)) {
                boolean useHardware = this.config.useHardware;
                // Hardware decoding is only attempted for paths ending in .mp4, compared
                // case-insensitively.
                if (useHardware && !this.isMp4Path(this.config.path)) {
                    useHardware = false;
                    DebugLog.logDefault("*** can not use hardware decoder to decode :" + this.config.path);
                    DebugLog.logDefault("*** change to soft decoder");
                }

                // For codec id 28 the frame area must be strictly below the AVC limit the device
                // reports: 1920x1080 gives 2073600 and needs a limit above that.
                if (useHardware && 28 == this.videoInfo.videoCodecId) {
                    long requestedSize = (long)(this.videoInfo.width * this.videoInfo.height);
                    long maxFrameSize = MediaCodecUtils.getMaxMacroblocks("video/avc");
                    useHardware = maxFrameSize > requestedSize;
                    if (!useHardware) {
                        DebugLog.logDefault("*** hardware decoder max frameSize:" + maxFrameSize);
                        DebugLog.logDefault("*** request hardware decoder:" + requestedSize);
                        DebugLog.logDefault("*** change to soft decoder");
                    }
                }

                // When the longer side is at least 1920 or the codec id is 174, this comparison,
                // which allows equality, replaces the earlier decision and can switch hardware
                // back on after the checks above turned it off. offset then follows the final
                // choice: 25 for hardware, 0 for software.
                if (mConfig.forceHevcCheck) {
                    if (Math.max(this.videoInfo.width, this.videoInfo.height) >= 1920 ||
                            this.videoInfo.videoCodecId == 174) {
                        long requestedSize = (long)(this.videoInfo.width * this.videoInfo.height);
                        long maxFrameSize = MediaCodecUtils.getMaxMacroblocks("video/hevc");
                        useHardware = maxFrameSize >= requestedSize;
                    }
                    if(useHardware){
                        this.config.offset = 25;
                    }else{
                        this.config.offset = 0;
                    }
                }

                // The chip check overrides every decision above and forces software with offset 0.
                if(ChipModelCheck.isHisiliconChip()){
                    useHardware = false;
                    this.config.offset = 0;
                }
                // Stores the decision in the caller's Config; the log lines below read it from
                // there.
                this.config.useHardware = useHardware;
                String codecId = AVInfo.getCodeId(this.videoInfo.videoCodecId);
                String decoderName = (this.config.useHardware ? "hardware" : "soft") + " decoder";
                DebugLog.logDefault("*** codec id : " + codecId);
                DebugLog.logDefault("*** decoder: " + decoderName);
                DebugLog.logDefault("*** src Format:" + videoInfo.colorFormat);
                DebugLog.logDefault("*** Format:" + this.config.offset);
                if (this.decoder != null) {
                    this.decoder.release();
                }

                this.decoder = AVVideoDecoder.build(this.config.useHardware);
                this.decoder.setDataReusable(false);
                this.decoder.setCacheSize(1);
                this.decoder.setSpeed(this.config.speed);
                // Only create's result marks the decoder ready; it receives the offset chosen
                // above.
                this.decoderReady = this.decoder.create(this.config.path, 0, this.config.offset);
                if (this.config.outputSize > 0) {
                    this.decoder.setSize(this.config.outputSize);
                }

                // Positions the new decoder at the configured start, which also clears
                // pendingSeek.
                if (this.decoderReady) {
                    this.seek(this.startPosition);
                }

            }
        }
    }

    @Override
    public void release() {
        DebugLog.logDefault("*** release()");
        if (this.decoder != null) {
            this.decoder.release();
            this.decoder = null;
        }
        // With config gone, supports and matches return false until setSource runs again.
        this.frameInfo = null;
        this.config = null;
    }

    /**
     * Clears end of stream and seeks to the start unless a reset is already pending; pendingSeek
     * then stays set until nextFrame or seek clears it. Always returns true.
     */
    @Override
    public boolean reset() {
        this.endOfStream = false;
        if (!this.pendingSeek) {
            this.seekTo(this.startPosition, false);
        }
        this.pendingSeek = true;
        return true;
    }
}
