/*
 * Wraps a surface-input MediaCodec video encoder and an MP4 MediaMuxer, writing the codec's output
 * into one muxer track. The constructor configures and starts the codec, creates its input
 * surface, then opens the muxer. The caller renders frames into that surface and repeatedly calls
 * drainEncoder2, which moves finished buffers into the muxer and adds the track once the codec
 * reports its output format. A last call with endOfStream true flushes the codec, and release
 * stops and frees both objects. An error flag set by a failed drain makes later drains return at
 * once until clearError is called.
 */
package com.elnenor.encode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(18)
public class VideoEncoderCore {

    private MediaCodec codec;
    /**
     * Timestamp of the last sample written; 0 until a sample is written, and release only stops
     * the muxer when it is positive.
     */
    private long lastPts;
    /**
     * One BufferInfo is reused by every dequeue, so its fields describe only the most recent
     * buffer.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaMuxer muxer;
    /**
     * Stays -1 until the codec's output format arrives and addTrack assigns the real index.
     */
    private int trackIndex;
    private boolean muxerStarted;
    /**
     * Set when a codec call fails; while true, drainEncoder2 returns without touching the codec.
     */
    private boolean error;
    private Surface inputSurface;
    /**
     * Set first thing in release so that any later drain returns immediately instead of using
     * freed objects.
     */
    private boolean released;

    public VideoEncoderCore(EncodeConfig config) throws IOException {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7f000789);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
        Logger2.debug("VideoEncoderCore", "format: " + mediaFormat);
        codec = MediaCodec.createEncoderByType(config.mimeType);
        try {
            codec.configure(mediaFormat,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
        }catch (Exception e){
            // throwOnError frees the codec and throws an unchecked exception, so the muxer is
            // never created when configuration fails.
            throwOnError("configure error:",e);
        }
        try {
            muxer=new MediaMuxer(config.outputPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }catch (IOException e){
            // The codec is already running here, so it is stopped and released, and its input
            // surface freed, before the IOException is rethrown.
            release();
            if (inputSurface!=null){
                inputSurface.release();
                inputSurface=null;
            }
            throw e;
        }
        if (config.rotation!=0){
            muxer.setOrientationHint(config.rotation);
        }
        trackIndex=-1;
        muxerStarted=false;
    }

    private void throwOnError(String message,Exception e){
        error = true;
        if (codec!=null){
            try {
                codec.release();
            }catch (Exception e2){
                e2.printStackTrace();
            }finally {
                codec=null;
            }
        }
        throw new MediaCodecNotSupportException(message+e.getMessage());
    }

    public void drainEncoder2(boolean endOfStream){
        // A previously failed or released encoder is skipped silently; EncodeThread relies on
        // clearError to resume draining.
        if (error||released){
            return;
        }



        Logger2.debug("VideoEncoderCore","drainEncoder("+endOfStream+")");
        if (endOfStream){
            Logger2.debug("VideoEncoderCore", "sending EOS to encoder");
            try {
                // Sending end-of-stream to a surface-input codec makes it emit a final buffer with
                // BUFFER_FLAG_END_OF_STREAM, which the loop below waits for.
                codec.signalEndOfInputStream();
            }catch (Exception e){
                e.printStackTrace();
                error=true;
                throw new RuntimeException();
            }
        }
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        while (true){
            if (released||error){
                break;
            }
            int indexOrStatus;
            try {
                // Waits up to 10000 microseconds, that is 10 ms, for an output buffer.
                indexOrStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
            }catch (Exception e){
                e.printStackTrace();
                error=true;
                throw new RuntimeException();
            }
            if (indexOrStatus == MediaCodec.INFO_TRY_AGAIN_LATER){
                // A normal drain stops as soon as no output is ready; an end-of-stream drain keeps
                // polling until the end-of-stream buffer arrives.
                if (!endOfStream){
                    break;
                }else{
                    Logger2.debug("VideoEncoderCore","no output available, spinning to await EOS");
                }
            }else if (indexOrStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){

                outputBuffers = codec.getOutputBuffers();
            }else if (indexOrStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){

                // The muxer accepts tracks only before start, so a second format change cannot be
                // handled and is treated as fatal.
                if (muxerStarted){
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = codec.getOutputFormat();
                Logger2.debug("VideoEncoderCore","encoder output format changed: "+newFormat);
                trackIndex = muxer.addTrack(newFormat);
                // The muxer is started as soon as its single track is added; sample writes before
                // this point throw below.
                muxer.start();
                muxerStarted = true;
            }else if (indexOrStatus < 0){
                Logger2.warn("VideoEncoderCore","unexpected result from encoder.dequeueOutputBuffer: "+indexOrStatus);
            }else{
                ByteBuffer encodedData=outputBuffers[indexOrStatus];
                if (encodedData==null){
                    throw new RuntimeException("encoderOutputBuffer "+indexOrStatus+" was null");
                }
                if ((bufferInfo.flags& MediaCodec.BUFFER_FLAG_CODEC_CONFIG)!=0){
                    Logger2.debug("VideoEncoderCore","ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Zeroing the size keeps codec-config buffers out of the sample data while
                    // still releasing the buffer below.
                    bufferInfo.size=0;
                }

                if (bufferInfo.size != 0){
                    if (!muxerStarted){
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // position and limit restrict the shared buffer to the bytes this sample
                    // occupies.
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset+bufferInfo.size);
                    // Timestamps are kept non-decreasing: with lastPts 5000 and an incoming 4800,
                    // the sample is written at 5000.
                    if (bufferInfo.presentationTimeUs<lastPts){
                        bufferInfo.presentationTimeUs=lastPts;
                    }
                    muxer.writeSampleData(trackIndex,encodedData,bufferInfo);
                    lastPts = bufferInfo.presentationTimeUs;
                    Logger2.debug("VideoEncoderCore","sent "+bufferInfo.size+" bytes to muxer, ts="+bufferInfo.presentationTimeUs);
                }


                // Every dequeued buffer goes back to the codec, written or not; otherwise the
                // codec would run out of output buffers.
                codec.releaseOutputBuffer(indexOrStatus,false);
                if ((bufferInfo.flags&MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0){
                    if (!endOfStream){
                        Logger2.warn("VideoEncoderCore","reached end of stream unexpectedly");
                    }else{
                        Logger2.debug("VideoEncoderCore","end of stream reached");
                    }
                    break;
                }
            }
        }
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public void release(){
        Logger2.debug("VideoEncoderCore","releasing encoder objects");
        // The released flag is set before anything is freed, so a drain loop seeing it stops at
        // its next iteration.
        released=true;
        if (codec != null) {
            try {
                codec.stop();
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                codec.release();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                codec=null;
            }
        }
        if (muxer != null) {
            // The muxer is stopped only if a sample with a positive timestamp was written; with
            // nothing written, only release is called.
            if (lastPts>0) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                muxer.release();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                muxer=null;
            }
        }

    }


    public void clearError() {
        error=false;
    }

    /**
     * Encoder settings; the constructors fill in defaults and derive the bit rate from frame size
     * and frame rate.
     */
    public static class EncodeConfig{
        public final int width;
        public  final int height;
        public String mimeType="video/avc";
        public int bitRate;
        public int frameRate;
        public int iFrameInterval;
        public int rotation;
        public final String outputPath;

        public EncodeConfig(int width, int height, int frameRate, String outputPath) {
            this(width,height,frameRate,outputPath,1);
        }

        @Override
        public String toString() {
            return "EncodeConfig{" +
                    "width=" + width +
                    ", height=" + height +
                    ", mimeType='" + mimeType + '\'' +
                    ", bitRate=" + bitRate +
                    ", frameRate=" + frameRate +
                    ", iFrameInterval=" + iFrameInterval +
                    ", rotation=" + rotation +
                    '}';
        }

        public EncodeConfig(int width, int height, int frameRate, String outputPath, int iFrameInterval) {
            // The default bit-rate scale of 1/4 is also the lowest value the next constructor
            // accepts.
            this(width,height,frameRate,outputPath,iFrameInterval,1 / 4f);
        }

        public EncodeConfig(int width, int height, int frameRate, String outputPath, int iFrameInterval,float bitRateScale) {
            this.width = width;
            this.height = height;
            this.outputPath=outputPath;
            // Non-positive values fall back to a 1 key-frame interval and 30 frames per second.
            this.iFrameInterval=iFrameInterval<=0?1:iFrameInterval;
            this.frameRate =frameRate<=0?30:frameRate;
            // The scale is clamped to the range 1/4 to 1.
            if (bitRateScale<1/4f){
                bitRateScale=1/4f;
            }else if (bitRateScale>1){
                bitRateScale=1;
            }
            // Bits per second are scale × frame rate × pixels; 1280x720 at 30 fps with scale 1/4
            // gives 0.25 × 30 × 921600 = 6,912,000.
            this.bitRate=((int) (bitRateScale * this.frameRate * width * height));

        }
    }
}
