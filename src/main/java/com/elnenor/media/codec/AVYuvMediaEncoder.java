/*
 * Encodes raw YUV frames into a single video track written to an MPEG-4 file through MediaCodec
 * and MediaMuxer. The codec and muxer are created on the first offerEncoder call, using that
 * frame's size in place of the configured one. Each offerEncoder call queues one frame and writes
 * whatever encoded output is ready. The muxer track is added and started when the codec-config
 * buffer appears, and output that arrives earlier is not written. close must be called once after
 * the last frame; it queues end of stream, drains the rest and releases both objects.
 */
package com.elnenor.media.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AVYuvMediaEncoder {

    private MediaCodec mediaCodec;
    /**
     * Stays -1 until the muxer track is added.
     */
    private int mTrackIndex = -1;
    private MediaMuxer mMuxer;
    /**
     * Gates sample writes: MediaMuxer accepts samples only after addTrack and start.
     */
    private boolean isStartMuxer;

    private EncodeConfig mEncodeConfig;

    /**
     * The config is kept by reference, and offerEncoder later writes the first frame's width and
     * height into it.
     */
    @SuppressLint("NewApi")
    public AVYuvMediaEncoder(EncodeConfig config) {
        this.mEncodeConfig = config;
        printColorFormat(mEncodeConfig.colorFormat);
    }

    /**
     * 初始化编码器
     */
    private void initMediaCodec() {
        // A failure to create the codec or muxer releases any codec already made and rethrows as
        // IllegalStateException. Because offerEncoder calls this outside its try block, that
        // exception reaches the caller.
        try {
            mediaCodec = MediaCodec.createEncoderByType(mEncodeConfig.mimeType);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(
                    mEncodeConfig.mimeType, mEncodeConfig.width, mEncodeConfig.height
            );
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mEncodeConfig.bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mEncodeConfig.frameRate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncodeConfig.colorFormat);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mEncodeConfig.iFrameInterval);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();

            // 视频容器对象
            mMuxer = new MediaMuxer(mEncodeConfig.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The orientation hint must be set before the muxer starts, which happens later in the
            // output drain.
            if (mEncodeConfig.rotation != 0) {
                // 旋转
                mMuxer.setOrientationHint(mEncodeConfig.rotation);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
            throw new IllegalStateException("Failed to create encoder or muxer", e);
        }
    }

    /**
     * Queues end-of-stream and writes all remaining encoder output.
     */
    private void drainEndOfStream() {
        // Both dequeues wait without a timeout (-1). Negative output statuses such as a format
        // change are simply retried until the end-of-stream buffer arrives.
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, -1);
            if (outIndex < 0) {
                continue;
            }
            ByteBuffer buffer = mediaCodec.getOutputBuffer(outIndex);
            // If no config buffer had started the muxer yet, it is started here from the output
            // format; the config bytes themselves are not written as a sample.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                if (!isStartMuxer) {
                    mTrackIndex = mMuxer.addTrack(mediaCodec.getOutputFormat());
                    mMuxer.start();
                    isStartMuxer = true;
                }
            } else if (isStartMuxer && buffer != null && bufferInfo.size > 0) {
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                mMuxer.writeSampleData(mTrackIndex, buffer, bufferInfo);
            }
            mediaCodec.releaseOutputBuffer(outIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }
    }


    /**
     * 打印编码格式
     */
    private static void printColorFormat(int colorFormat) {
        // Logging only; the chosen format is passed to the codec unchanged.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                Log.e("***", "color format COLOR_TI_FormatYUV420PackedSemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                Log.e("***", "color format COLOR_FormatYUV420Planar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                Log.e("***", "color format COLOR_FormatYUV420PackedPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                Log.e("***", "color format COLOR_FormatYUV420SemiPlanar");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                Log.e("***", "color format COLOR_FormatYUV420Flexible");
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                Log.e("***", "color format COLOR_FormatYUV420PackedSemiPlanar");
                break;
            default:
                Log.e("***", "Skipping unsupported color format " + colorFormat);
                break;
        }
    }


    /**
     * 编码结束操作.
     */
    @SuppressLint("NewApi")
    public void close() {
        // A failing drain is caught so that the codec and muxer are still stopped and released.
        // The muxer is stopped only if it was started.
        try {
            try {
                drainEndOfStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaCodec.stop();
            mediaCodec.release();
            // 释放音视频合成器
            if (mMuxer != null) {
                try {
                    if (isStartMuxer) {
                        mMuxer.stop();
                    }
                    mMuxer.release();
                    mMuxer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启编码
     */
    @SuppressLint("NewApi")
    public void offerEncoder(AVFrame avFrame) {
        // Null frames, or frames without data, are ignored.
        if (avFrame == null || avFrame.getData() == null) {
            return;
        }
        byte[] input = avFrame.getData();
        // Frame timestamps are in milliseconds (see the decoder's pts), while MediaCodec wants
        // microseconds: 33 ms becomes 33000.
        long dts = avFrame.getTimestamps() * 1000;
        // The first frame sets the encoded size; later frames are assumed to match it.
        if (mediaCodec == null) {
            mEncodeConfig.width = avFrame.getWidth();
            mEncodeConfig.height = avFrame.getHeight();
            initMediaCodec();
        }

        try {
            // Waits indefinitely for a free input buffer.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                int length = input.length;
                if (inputBuffer != null) {
                    inputBuffer.clear();
                    // Input longer than the buffer is cut to its capacity, and the queued length
                    // matches the bytes actually copied. A 1920x1080 YUV420 frame is 1920*1080*3/2
                    // = 3,110,400 bytes.
                    if (input.length > inputBuffer.capacity()) {
                        inputBuffer.put(input, 0, inputBuffer.capacity());
                        length = inputBuffer.capacity();
                    } else {
                        inputBuffer.put(input);
                    }
                }
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, dts, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 12 ms for output, then keeps writing while buffers are ready. A negative
            // status such as try-again ends the drain for this call.
            int outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000);
            byte[] outData;
            while (outIndex >= 0) {
                ByteBuffer buffer = mediaCodec.getOutputBuffer(outIndex);
                outData = new byte[bufferInfo.size];
                buffer.get(outData);
                // The config buffer carries codec setup data that the output format already holds,
                // so it starts the muxer instead of being written.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    // 获取到编码信息，创建出mp4容器
                    MediaFormat mMediaFormat = mediaCodec.getOutputFormat();
                    Log.e("***", "encoder output format changed: " + mMediaFormat);
                    mTrackIndex = mMuxer.addTrack(mMediaFormat);
                    mMuxer.start();
                    isStartMuxer = true;
                } else if (isStartMuxer) {
                    // 获取到编码后的数据
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, buffer, bufferInfo);
                }
                // Every dequeued buffer is returned to the codec, including the config buffer.
                mediaCodec.releaseOutputBuffer(outIndex, false);
                outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 12000);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 编码的参数配置类
     */
    public static class EncodeConfig {

        public static final String MIME_TYPE = "video/avc";
        /**
         * 5 * 1024 * 1024 = 5,242,880 bits per second.
         */
        public static final int BIT_RATE = 5 * 1024 * 1024;
        public static final int FRAME_RATE = 30;
        public static final int I_FRAME_INTERVAL = 1;


        public int width;
        public int height;
        public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

        // 编码类型
        public String mimeType = MIME_TYPE;

        // 比特率
        public int bitRate = BIT_RATE;
        // 帧率
        public int frameRate = FRAME_RATE;
        // I帧间隔
        public int iFrameInterval = I_FRAME_INTERVAL;
        // 输出文件
        public String outputPath;
        // 旋转角度
        public int rotation;

        public EncodeConfig(int width, int height, int frameRate, int colorFormat, String outputPath) {
            this(width, height, frameRate, colorFormat, I_FRAME_INTERVAL, outputPath);
        }

        public EncodeConfig(int width, int height, int frameRate, int colorFormat, int iFrameInterval, String outputPath) {
            // Derived bit rate = frameRate × 0.25 × width × height. For 30 fps at 1280x720 that is
            // 30 × 0.25 × 921600 = 6,912,000. A frameRate of 0 gives 0 here, which the next
            // constructor recomputes using 30 fps.
            this(width, height, frameRate, colorFormat, iFrameInterval, (int) (frameRate * 0.25f * width * height), outputPath);
        }

        /**
         * A frame rate of zero or less becomes 30, and a bit rate of 0 is derived from the
         * corrected frame rate and the size.
         */
        public EncodeConfig(int width, int height, int frameRate, int colorFormat, int iFrameInterval, int bitRate, String outputPath) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
            this.iFrameInterval = iFrameInterval;
            if (frameRate <= 0) {
                frameRate = 30;
            }
            this.frameRate = frameRate;
            this.colorFormat = colorFormat;
            this.bitRate = bitRate;
            if (bitRate == 0) {
                this.bitRate = (int) (0.25f * this.frameRate * width * height);
            }
        }
    }
}
