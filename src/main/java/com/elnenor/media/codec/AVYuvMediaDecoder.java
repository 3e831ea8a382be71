/*
 * Opens a media file with MediaExtractor, selects its first video track and decodes it with a
 * MediaCodec that has no output surface, so each decoded frame is copied out as a byte array on
 * request. The caller must call create first. After that, nextFrame or getNextFrameData pull one
 * frame per call, seek repositions, and release frees the codec and extractor. Every method that
 * touches the codec, extractor or the progress flags runs under mSync. Width, height, color format
 * and frame rate are taken from the decoder's output format once that format is reported, so they
 * are only meaningful after the first frame is pulled.
 */
package com.elnenor.media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elnenor.media.AVFrameInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AVYuvMediaDecoder {

    /**
     * Dequeue timeout in microseconds, as MediaCodec expects, so each wait for a buffer lasts at
     * most 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000;

    private MediaExtractor mExtractor;
    private MediaCodec mDecoder;
    private MediaFormat mFormat;
    /**
     * One AVFrame and one AVFrameInfo are reused, so each getNextFrameData call overwrites the
     * object returned by the previous call.
     */
    private AVFrame mFrameData;
    private AVFrameInfo mAvInfo;

    private String mFile;

    // 视频帧率
    private int mFrameRate;

    private int mWidth;
    private int mHeight;
    private int mColorFormat;

    /**
     * Presentation time in microseconds below which decoded frames are dropped; seek sets it and
     * fastSeek resets it to 0.
     */
    private long mStartTime;

    /**
     * Set while frames are being pulled so that release knows to call stop on the decoder.
     */
    private boolean mStarted;
    private boolean mOutputDone;
    private boolean mInputDone;

    /**
     * Lock shared by create, nextFrame, release and seek.
     */
    private final Object mSync = new Object();

    public AVYuvMediaDecoder() {
        mFrameData = new AVFrame();
        mAvInfo = new AVFrameInfo();
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1. For
     * example, with audio at track 0 and video at track 1 it returns 1.
     */
    private int selectVideoTrack(MediaExtractor extractor){
        int numTracks = extractor.getTrackCount();
        for(int i=0;i<numTracks;++i){
            MediaFormat fmt = extractor.getTrackFormat(i);
            String mime = fmt.getString(MediaFormat.KEY_MIME);
            if(mime.startsWith("video/")){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns false for an empty path or when any step throws, including the missing-video-track
     * exception, which the outer catch absorbs. Width and height start as the container's values.
     */
    public boolean create(String file) {
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        synchronized (mSync) {
            mFile = file;
            try {
                mExtractor = new MediaExtractor();
                mExtractor.setDataSource(file);
                // 选择视频
                int videoTrackIndex = selectVideoTrack(mExtractor);
                if(videoTrackIndex < 0){
                    throw new RuntimeException("No video track found in " + file);
                }
                mExtractor.selectTrack(videoTrackIndex);
                mFormat = mExtractor.getTrackFormat(videoTrackIndex);
                mWidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);

                try {
                    String mime = mFormat.getString(MediaFormat.KEY_MIME);
                    mDecoder = MediaCodec.createDecoderByType(mime);
                    // A null surface keeps decoded frames in ByteBuffers so that nextFrame can
                    // copy them.
                    mDecoder.configure(mFormat, null, null, 0);
                    mDecoder.start();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees codec resources if the object is collected without an explicit release.
        release();
        super.finalize();
    }

    public int getColorFormat() {
        return mColorFormat;
    }

    public String getFile() {
        return mFile;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the shared mFrameData filled from mAvInfo, or null once decoding has finished or the
     * decoder is gone.
     */
    public AVFrame getNextFrameData() {
        byte[] data = nextFrame(mAvInfo);
        if (data != null) {
            mFrameData.setData(data);
            mFrameData.setWidth(mAvInfo.width);
            mFrameData.setHeight(mAvInfo.height);
            mFrameData.setTimestamps(mAvInfo.pts);
            return mFrameData;
        }
        return null;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Feeds the decoder and drains its output in one loop until a frame at or after mStartTime
     * comes out. That frame's bytes are returned and avInfo is filled in. Null is returned once
     * end of stream has been reached.
     */
    public byte[] nextFrame(AVFrameInfo avInfo) {
        synchronized (mSync) {
            if (mDecoder == null) {
                return null;
            }
            // These arrays are fetched once per call; the output array is refreshed when the codec
            // reports INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            mStarted = true;

            while (!mOutputDone) {
                if (!mInputDone) {
                    // At most one sample is queued per pass, and feeding stops after end of stream
                    // has been queued.
                    int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                        int chunkSize = mExtractor.readSampleData(inputBuf, 0);
                        // A negative size means the extractor has no samples left, so an empty
                        // buffer flagged end-of-stream is queued.
                        if (chunkSize < 0) {
                            mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            mInputDone = true;
                        } else {
                            long presentationTimeUs = mExtractor.getSampleTime();
                            mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                    presentationTimeUs, 0 /*flags*/);
                            // Advancing only after queueing makes the next pass read the following
                            // sample.
                            mExtractor.advance();
                        }
                    }
                }

                if (!mOutputDone) {
                    int decoderStatus = mDecoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    // No output yet; the loop goes round and feeds more input.
                    if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = mDecoder.getOutputBuffers();
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Expected output format change...
                        MediaFormat newFormat = mDecoder.getOutputFormat();

                        // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give a width
                        // of 1920.
                        int width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                        if (newFormat.containsKey("crop-left") && newFormat.containsKey("crop-right")) {
                            width = newFormat.getInteger("crop-right") + 1 - newFormat.getInteger("crop-left");
                        }
                        int height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        if (newFormat.containsKey("crop-top") && newFormat.containsKey("crop-bottom")) {
                            height = newFormat.getInteger("crop-bottom") + 1 - newFormat.getInteger("crop-top");
                        }
                        mWidth = width;
                        mHeight = height;

                        // A positive stride and slice height replace the cropped size, so the
                        // reported size describes the padded buffer layout. For example, 1920x1080
                        // with slice-height 1088 is reported as 1920x1088.
                        int stride = width;
                        int sliceHeight = height;
                        if (newFormat.containsKey(MediaFormat.KEY_STRIDE)) {
                            stride = newFormat.getInteger(MediaFormat.KEY_STRIDE);
                        }
                        if (newFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                            sliceHeight = newFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                        }
                        if (stride > 0 && sliceHeight > 0) {
                            mWidth = stride;
                            mHeight = sliceHeight;
                        }
                        mColorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

                        if (newFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            mFrameRate = newFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                            Log.e("*****", "MediaFormat " + "帧率:" + mFrameRate);
                        } else {
                            Log.e("*****", "MediaFormat " + "没有帧率信息");
                        }

                    } else if (decoderStatus < 0) {

                    } else {
                        // Frames earlier than mStartTime are still decoded but are released
                        // without being returned, which lets seek land on an exact time after
                        // jumping to a sync frame.
                        if (info.presentationTimeUs >= mStartTime) {
                            ByteBuffer buf = outputBuffers[decoderStatus];
                            buf.position(info.offset);
                            buf.limit(info.offset + info.size);
                            // The copy is exactly info.size bytes, from the offset through the
                            // limit.
                            byte[] data = new byte[buf.limit() - buf.position()];
                            buf.get(data);

                            avInfo.width = mWidth;
                            avInfo.height = mHeight;
                            // Microseconds become whole milliseconds: 33366 µs gives 33.
                            avInfo.pts = (int)(info.presentationTimeUs/1000);

                            // If a valid surface was specified when configuring the codec,
                            // passing true renders this output buffer to the surface.
                            mDecoder.releaseOutputBuffer(decoderStatus, false /*render*/);

                            // Did we get all the output?
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // If the end-of-stream flag rides on a returned frame, the next
                                // call exits at once with null.
                                mOutputDone = true;
                            }

                            return data;
                        }
                        // Dropped frames are also checked for end of stream, so the loop still
                        // ends when every remaining frame is before mStartTime.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            mOutputDone = true;
                        }
                        mDecoder.releaseOutputBuffer(decoderStatus, false /*render*/);
                    }
                }
            }
            // The loop only exits when output is done, so this clears mStarted.
            mStarted = !mOutputDone;
        }
        return null;
    }

    /**
     * Stops the decoder only if it was started, then releases and nulls the decoder and extractor.
     * A second call finds everything null and does nothing.
     */
    public void release() {
        synchronized (mSync) {
            if (mStarted) {
                mDecoder.stop();
                mStarted = false;
            }
            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        }
    }

    /**
     * If the stream was fully decoded, the codec is rebuilt: recreated below Lollipop, otherwise
     * reset and reconfigured. If not, it is flushed. The extractor then jumps to the sync frame at
     * or before msec. Returns false only when recreating the decoder throws.
     */
    public boolean seek(int msec, boolean fastSeek) {
        synchronized (mSync) {
            if (mOutputDone && mInputDone) {
                mOutputDone = false;
                mInputDone = false;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mStarted) {
                        mDecoder.stop();
                        mStarted = false;
                    }

                    if (mDecoder != null) {
                        mDecoder.release();
                        mDecoder = null;
                    }

                    try {
                        String mime = mFormat.getString(MediaFormat.KEY_MIME);
                        mDecoder = MediaCodec.createDecoderByType(mime);
                        mDecoder.configure(mFormat, null, null, 0);
                        mDecoder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    mDecoder.reset();
                    mDecoder.configure(mFormat, null, null, 0);
                    mDecoder.start();
                }
            } else if (mDecoder != null) {
                mDecoder.flush();
                mOutputDone = false;
                mInputDone = false;
            }
            // The long multiply avoids int overflow. For example, msec 2500 gives 2,500,000 µs;
            // with a keyframe at 2.0 s, frames from 2.0 s up to 2.5 s are dropped unless fastSeek
            // is set.
            mStartTime = msec * 1000L;
            mExtractor.seekTo(mStartTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            if (fastSeek) {
                // With fastSeek set, the first frame from the sync point is returned instead of
                // the exact target.
                mStartTime = 0;
            }
            return true;
        }
    }
}
