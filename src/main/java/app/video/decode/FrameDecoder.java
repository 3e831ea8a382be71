/*
 * Delivers decoded frames from one segment of a video file, and can resample them from the source
 * frame rate to a requested output rate. open() stores the options, gets media info either from
 * the options or from AVInfoCache, and derives the source frame rate and a pixel crop. It then
 * picks hardware or software decoding and an output format, builds the native decoder and seeks to
 * the start. nextFrame() goes through decodeFrame(), which either passes frames straight through
 * or, when the two rates differ, skips or repeats source frames against a target time for each
 * output index. frameIndex, currentPts, lastFrame and atEnd are shared by the read, seek, reset
 * and release paths, and reads return nothing until open has built a decoder.
 */
package app.video.decode;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.AVVideoDecoder;
import com.elnenor.videotemplatelibs.decode.Interpolator.InterpolatorType;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

public class FrameDecoder implements MediaSource2 {
    private Context context;

    /**
     * 解码选项
     */
    public static class DecodeOptions {
        public String path;
        public int startTime;
        /**
         * endTime is added to startTime to form the stop position, so it acts as a length in
         * milliseconds; open replaces zero or less with the media duration.
         */
        public int endTime;
        /**
         * Requested output rate; zero turns resampling off, and the timing helpers that divide by
         * it are only reached when it is non-zero.
         */
        public int frameRate;
        public float playbackSpeed = 1.0F;
        public InterpolatorType interpolator;// 差帧模式
        /**
         * When true, reaching the end or failing a read resets the decoder to startTime and keeps
         * producing frames, so the clip loops.
         */
        public boolean allowRestart;
        /**
         * Crop ratios are fractions of the source width or height, turned into pixels in open.
         */
        public float cropLeftRatio;
        public float cropRightRatio;
        public float cropTopRatio;
        public float cropBottomRatio;
        public int size;// 解码输出的画面尺寸
        public boolean hardwareDecode;// 是否硬解
        /**
         * Optional media info supplied up front; when null, open looks it up in AVInfoCache.
         */
        public AVInfo info;
        /**
         * Pixel format code passed to the decoder's create call; open overwrites it when
         * formatAdjust is set.
         */
        public int outputFormat = 28;

        public DecodeOptions() {
            this.interpolator = InterpolatorType.NORMAL;
        }
    }

    /**
     * Case-insensitive extension check; a null or empty path gives false.
     */
    private boolean isMp4(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.toLowerCase();
            return str.endsWith(".mp4");
        } else {
            return false;
        }
    }

    /**
     * True when pts lies within one output frame interval of the media duration on either side,
     * e.g. duration 10000 at 30 fps (interval 33) accepts 9968 to 10032 exclusive.
     */
    private boolean isWithinDuration(double pts) {
        return Math.abs(pts - (double) this.info.duration) < (double) this.frameInterval();
    }

    /**
     * Integer division truncates, e.g. 30 fps gives 33 ms; timeForFrame adds back the lost
     * fraction.
     */
    private int frameInterval() {
        return 1000 / this.options.frameRate;
    }

    private float fractionalFrameOffset() {
        // Fractional millisecond part of the output frame period, e.g. 24 fps gives 41.667 - 41 =
        // 0.667.
        return this.options.frameRate > 0 ? 1000.0F / (float) this.options.frameRate - (float) ((int) (1000.0F / (float) this.options.frameRate)) : 0.0F;
    }

    private int timeForFrame(int index) {
        // Adds the rounded accumulated fraction. E.g. output 30 fps, index 3: 3 *
        // 33 + round(3 * 0.333) = 100 ms.
        int fractionaloffset = Math.round((float) index * this.fractionalFrameOffset());
        int interval = this.frameInterval();
        int timeforFrame = index * interval + fractionaloffset;
        return timeforFrame;
    }

    /**
     * A usable frame needs at least one plane longer than one byte, which rejects the 1x1
     * placeholder that readFrame returns when there is no decoder.
     */
    private boolean hasValidFrame(byte[][] frame) {
        return frame != null && frame.length > 0 && frame[0] != null && frame[0].length > 1;
    }

    /**
     * The very first frame after open or reset (frameIndex 0) is never resampled, and unknown
     * rates (zero) or equal rates also fall back to plain pass-through.
     */
    private boolean needsResampling() {
        return this.options != null && this.frameIndex != 0 && this.frameRate != 0 && this.options.frameRate != 0 && this.frameRate != this.options.frameRate;
    }

    /**
     * Pulls the next decoded frame, then records its pts and keeps it in lastFrame so upsampling
     * can repeat it. A null read with allowRestart seeks back to startTime and tries once more,
     * and otherwise lastFrame is cleared.
     */
    private byte[][] readFrame(AVFrameInfo avFrameInfo) {
        if (this.options == null) {
            return null;
        } else {
            byte[][] frame;
            if (decoder == null) {
                frame = new byte[1][1];
                return frame;
            }
            frame = toFrameArray(this.decoder.nextFrame(avFrameInfo));
            if (frame != null) {
                this.currentPts = avFrameInfo.pts;
                this.lastFrame = frame;
            } else if (this.allowRestart) {
                this.reset();
                frame = toFrameArray(this.decoder.nextFrame(avFrameInfo));
                this.lastFrame = frame;
            } else {
                this.lastFrame = null;
            }
            return frame;
        }
    }

    /**
     * The native decoder yields either a single plane as byte[] or several planes as byte[][];
     * both become an array of planes, and any other value becomes null.
     */
    private byte[][] toFrameArray(Object value) {
        byte[][] frame = null;
        if (value instanceof byte[]) {
            frame = new byte[][]{(byte[]) value};
        } else if (value instanceof byte[][]) {
            frame = (byte[][]) value;
        }
        return frame;
    }

    /**
     * Positions before startTime are clamped to it, and the seek is not frame-exact.
     */
    @Override
    public boolean seek(int destMs) {
        destMs = Math.max(destMs, this.startTime);
        return this.seekFrame(destMs, false);
    }

    @Override
    public int getStartPos() {
        return this.startTime;
    }

    private DecodeOptions options;
    private AVVideoDecoder decoder;
    private AVFrameInfo frameInfo;
    private boolean allowRestart;
    private int startTime;
    private int endTime;
    /**
     * Source frame rate derived in open from frameCount and duration; it stays zero when the frame
     * count is unknown.
     */
    private int frameRate;
    private boolean atEnd;
    /**
     * Count of output frames since the last seek or reset, used to compute each frame's target
     * time when resampling.
     */
    private int frameIndex;
    /**
     * Presentation time in ms of the last frame read, compared against target times to decide
     * whether to read or repeat.
     */
    private double currentPts;
    private byte[][] lastFrame;
    private AVInfo info;

    /**
     * Crop margins in pixels, derived from the crop ratios in open.
     */
    private int cropLeft;
    private int cropTop;
    private int cropRight;
    private int cropBottom;

    public FrameDecoder(Context context) {
        // A single AVFrameInfo is reused for every nextFrame call, and the decoder fills in its
        // pts, size and format.
        this.frameInfo = new AVFrameInfo();
        this.context = context;
    }

    /**
     * Returns null once at the end unless allowRestart is set, in which case the decoder first
     * rewinds to startTime.
     */
    public byte[][] decodeFrame(AVFrameInfo avFrameInfo) {
        if (this.atEnd) {
            if (this.allowRestart) {
                this.reset();
            } else {
                return null;
            }
        }

        byte[][] retFrame = null;
        if (this.options != null) {
            if (this.needsResampling()) {
                double targetTime;
                // Downsampling when the source is at least as fast as the output: reads forward
                // until the last pts passes the target, e.g. output 30 fps, index 2 gives target
                // start + 67. A target within one interval of the duration reads only once.
                if (this.frameRate >= this.options.frameRate) {
                    targetTime = (double) (this.startTime + this.timeForFrame(this.frameIndex));

                    do {
                        if (this.currentPts > targetTime) {
                            break;
                        }
                        retFrame = this.readFrame(avFrameInfo);
                        if (!this.hasValidFrame(retFrame)) {
                            break;
                        }
                    } while (!this.isWithinDuration(targetTime));

                    // If nothing was read because currentPts was already past the target, one
                    // frame is still read so the caller gets a picture, provided the target is
                    // before the stop position.
                    if (retFrame == null && targetTime < (double) (this.startTime + this.endTime)) {
                        retFrame = this.readFrame(avFrameInfo);
                    }

                    ++this.frameIndex;
                } else {
                    targetTime = (double) (this.startTime + this.timeForFrame(this.frameIndex));
                    if (this.currentPts <= targetTime) {
                        retFrame = this.readFrame(avFrameInfo);
                    } else {
                        retFrame = this.lastFrame;
                    }
                    ++this.frameIndex;
                }

                // Ends once the target reaches startTime + endTime, or comes within one interval
                // of the media duration.
                if (targetTime >= (double) (this.startTime + this.endTime) || this.isWithinDuration(targetTime)) {
                    this.atEnd = true;
                }
            } else {
                retFrame = this.readFrame(avFrameInfo);
                // In pass-through mode the end is detected from the pts the decoder wrote into
                // avFrameInfo.
                if (avFrameInfo.pts >= (double) (this.startTime + this.endTime)) {
                    this.atEnd = true;
                }
                ++this.frameIndex;
            }
        }
        return retFrame;
    }

    @Override
    public FrameData nextFrame() {
        byte[][] frames = this.decodeFrame(this.frameInfo);
        if (this.hasValidFrame(frames)) {
            FrameData data = new FrameData();
            data.setPlanes(frames);
            data.setTimestamp(this.frameInfo.pts);
            data.setWidth(this.frameInfo.width);
            data.setHeight(this.frameInfo.height);
            data.setEnd(this.atEnd);
            data.setStride(frameInfo.format);
            return data;
        } else {
            this.atEnd = true;
            return null;
        }
    }

    /**
     * Clears the end flag. When resampling, frameIndex is rebuilt from the offset and currentPts
     * is placed one interval earlier so the next read is not skipped, e.g. startTime 0, dest 1000
     * at 30 fps gives index 30 and currentPts 967. The result is false when there is no decoder.
     */
    public boolean seekFrame(int destMs, boolean exact) {
        this.atEnd = false;
        destMs = Math.max(destMs, this.startTime);
        if (this.needsResampling()) {
            this.frameIndex = (destMs - this.startTime) / this.frameInterval();
            this.currentPts = (double) Math.max(destMs - this.frameInterval(), 0);
        }

        return this.decoder != null && this.decoder.seek(destMs, exact);
    }

    public void open(DecodeOptions options, boolean formatAdjust, int seekTime) {
        this.options = options;
        if (options != null) {
            this.allowRestart = options.allowRestart;
            this.startTime = options.startTime;
            this.endTime = options.endTime;
            // A missing file leaves options set but no decoder, so later reads return null.
            if (!FileUtils2.isFileExist(options.path)) {
                this.release();
                return;
            }
            // Paths into the app assets need the platform AssetManager handed to the native
            // utilities before decoding.
            if (!TextUtils.isEmpty(this.options.path) && this.options.path.contains("file:///android_asset/")) {
                if (context != null) {
                    AVUtils.setAssetManager(context.getAssets());
                }
            }

            if (this.options.info == null) {
                this.info = AVInfoCache.getQuickAvInfo(options.path);
            } else {
                this.info = this.options.info;
            }

            if (this.info.frameCount > 0) {
                // E.g. 300 frames over 10000 ms gives 300 / 10 = 30 fps.
                this.frameRate = Math.round((float) this.info.frameCount / ((float) this.info.duration / 1000.0F));
            }

            if (this.endTime <= 0) {
                this.endTime = this.info.duration;
            }

            if (this.info.width > 0) {
                // E.g. width 1920 with cropLeftRatio 0.1 gives a 192-pixel left margin.
                this.cropLeft = (int) ((float) this.info.width * this.options.cropLeftRatio);
                this.cropTop = (int) ((float) this.info.height * this.options.cropTopRatio);
                this.cropRight = (int) ((float) this.info.width * this.options.cropRightRatio);
                this.cropBottom = (int) ((float) this.info.height * this.options.cropBottomRatio);
            }

            if (!TextUtils.isEmpty(this.options.path)) {
                boolean hardwareDecoder = this.options.hardwareDecode;
                // Hardware decoding is kept only when it was requested and the path ends in .mp4.
                if (hardwareDecoder) {
                    hardwareDecoder = this.isMp4(this.options.path);
                    if (!hardwareDecoder) {
                        DebugLog.log("VideoFrameDecoder", "*** can not use hardware decoder to decode :" + this.options.path);
                        DebugLog.log("VideoFrameDecoder", "*** change to soft decoder");
                    }
                }
                // For codec id 28 the pixel count is compared with the "video/avc" limit from
                // MediaCodecUtils, and hardware stays on only when that limit is strictly larger.
                if (hardwareDecoder && this.info.videoCodecId == 28) {
                    long frameSize = (long) (this.info.width * this.info.height);
                    long videoFrameSize = MediaCodecUtils.getMaxMacroblocks("video/avc");
                    hardwareDecoder = videoFrameSize > frameSize;
                    if (!hardwareDecoder) {
                        DebugLog.log("VideoFrameDecoder", "*** hardware decoder max frameSize:" + videoFrameSize);
                        DebugLog.log("VideoFrameDecoder", "*** request hardware decoder:" + frameSize);
                        DebugLog.log("VideoFrameDecoder", "*** change to soft decoder");
                    }
                }
                if (formatAdjust) {
                    // large or codec 174 videos: use the hardware decoder only if its max frame size allows it
                    if (Math.max(this.info.width, this.info.height) >= 1920 || this.info.videoCodecId == 174) {
                        long frameSize = (long) (this.info.width * this.info.height);
                        long maxFrameSize = MediaCodecUtils.getMaxMacroblocks("video/hevc");
                        hardwareDecoder = maxFrameSize >= frameSize;
                    }

                    // Hardware decoding outputs format 25, and software decoding keeps the source
                    // format when it is 0 or uses 28 otherwise.
                    if (hardwareDecoder) {
                        this.options.outputFormat = 25;
                    } else if (this.info.colorFormat == 0) {
                        this.options.outputFormat = this.info.colorFormat;
                    } else {
                        this.options.outputFormat = 28;
                    }
                }

                // The final choice is written back into the shared options object, so the caller's
                // DecodeOptions reflects it.
                this.options.hardwareDecode = hardwareDecoder;
                String infoStr = AVInfo.getCodeId(this.info.videoCodecId);
                String log = "*** " + (this.options.hardwareDecode ? "hardware" : "soft") + " decoder";
                DebugLog.log("VideoFrameDecoder", "*** codec id : " + infoStr);
                DebugLog.log("VideoFrameDecoder", log);
                DebugLog.log("VideoFrameDecoder", "*** src Format:" + this.info.colorFormat);
                DebugLog.log("VideoFrameDecoder", "*** Format:" + this.options.outputFormat);
                // Any decoder from an earlier open is released before a new one is built.
                if (this.decoder != null) {
                    this.decoder.release();
                }

                this.decoder = AVVideoDecoder.build(this.options.hardwareDecode);
                this.decoder.create(this.options.path, 0, this.options.outputFormat);
                this.decoder.setDataReusable(false);
                this.decoder.setCacheSize(1);
                // The crop is applied only when at least one side has a non-zero margin.
                if (this.cropBottom != 0 || this.cropRight != 0 || this.cropTop != 0 || this.cropLeft != 0) {
                    this.decoder.setCrop(this.cropLeft, this.cropTop, this.cropRight, this.cropBottom);
                }
                if (this.options.size > 0) {
                    this.decoder.setSize(this.options.size);
                }
                // Starts at seekTime when positive, otherwise at startTime; seekFrame also clamps
                // to startTime.
                this.seekFrame((seekTime > 0) ? seekTime : this.startTime, false);
            }
        }
    }

    @Override
    public void release() {
        DebugLog.log("VideoFrameDecoder", "*** release()");
        this.frameIndex = 0;
        this.currentPts = 0.0D;
        if (this.decoder != null) {
            this.decoder.release();
            this.decoder = null;
        }
        this.frameInfo = new AVFrameInfo();
    }

    @Override
    public boolean reset() {
        this.frameIndex = 0;
        this.currentPts = 0.0D;
        this.atEnd = false;
        this.lastFrame = null;
        return this.seekFrame(this.startTime, false);
    }
}
