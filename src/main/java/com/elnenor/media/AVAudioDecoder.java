/*
 * Reads compressed samples from the audio track of a file with MediaExtractor and decodes them
 * with a MediaCodec configured from that track's format. create must succeed before the other
 * calls; it first releases any earlier extractor and codec. nextFrame then alternates between
 * feeding one sample and polling for one output buffer until a non-empty buffer can be copied out
 * as a byte array. seek repositions the extractor and flushes the codec, and release frees both.
 */
package com.elnenor.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Decodes the audio track of a file to 16-bit PCM with the platform MediaCodec, one output buffer
 * per nextFrame call. The PCM keeps the source rate and channels (frameInfo says which).
 */
public class AVAudioDecoder {
    private MediaExtractor extractor;
    private MediaCodec codec;
    /**
     * inputDone is set once end of stream has been queued to the codec, outputDone once the codec
     * flags it on output; create and seek clear both.
     */
    private boolean inputDone, outputDone;
    private float speed = 1f;
    private boolean reusable;
    /**
     * With reuse on, consecutive buffers of equal size come back in the same array, so the caller
     * must consume the data before calling nextFrame again.
     */
    private byte[] reuse;
    private int sampleRate, channels;

    public void setCacheSize(int size) { }

    public void setDataReusable(boolean reusable) { this.reusable = reusable; }

    /**
     * Zero or negative speeds fall back to 1, so nextSpeedFrame never divides by zero.
     */
    public void setSpeed(float speed) { this.speed = speed > 0 ? speed : 1f; }

    public boolean create(String path, int stream, int sampleRate, int channels) {
        // Releasing first lets create be called again on the same object without leaking the
        // previous codec.
        release();
        if (!AVUtils.isFileExist(path)) return false;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int t = AVUtils.findTrack(extractor, "audio/");
            if (t < 0) {
                release();
                return false;
            }
            extractor.selectTrack(t);
            MediaFormat f = extractor.getTrackFormat(t);
            // The track's own values win; the sampleRate and channels arguments apply only when
            // the format lacks the key.
            this.sampleRate = f.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? f.getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;
            this.channels = f.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? f.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channels;
            codec = MediaCodec.createDecoderByType(f.getString(MediaFormat.KEY_MIME));
            codec.configure(f, null, null, 0);
            codec.start();
            inputDone = outputDone = false;
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    public boolean seek(int timeMs) {
        if (extractor == null) return false;
        // Milliseconds become microseconds and negatives become 0; the previous sync point lies at
        // or before the target, so the first buffers may start earlier than timeMs.
        extractor.seekTo(Math.max(0, timeMs) * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        try {
            // Flushing drops buffers queued before the seek so no old audio is returned; a failing
            // flush is ignored.
            codec.flush();
        } catch (Exception ignored) {
        }
        inputDone = outputDone = false;
        return true;
    }

    public Object nextFrame(AVFrameInfo info) {
        if (codec == null || outputDone) return null;
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        // Each round waits up to 10 ms for input and 10 ms for output, so a call gives up with
        // null after roughly 4 s without data.
        for (int guard = 0; guard < 200; guard++) {
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(10_000);
                if (in >= 0) {
                    ByteBuffer buf = codec.getInputBuffer(in);
                    // readSampleData returns a negative size at the end of the track, which is
                    // then passed on as an end-of-stream buffer.
                    int size = buf == null ? -1 : extractor.readSampleData(buf, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // The sample time is read before advance so it belongs to the sample just
                        // copied.
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(bi, 10_000);
            if (out >= 0) {
                // An end-of-stream buffer can still carry data; it is returned first and the next
                // call returns null through outputDone.
                if ((bi.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputDone = true;
                ByteBuffer buf = codec.getOutputBuffer(out);
                byte[] data = null;
                if (buf != null && bi.size > 0) {
                    data = reusable && reuse != null && reuse.length == bi.size ? reuse : new byte[bi.size];
                    buf.position(bi.offset);
                    buf.get(data, 0, bi.size);
                    if (reusable) reuse = data;
                }
                // The codec's buffer goes back only after its bytes are copied, since the codec
                // may overwrite it once released.
                codec.releaseOutputBuffer(out, false);
                if (data != null) {
                    if (info != null) {
                        // Microseconds to milliseconds, e.g. 1,523,000 becomes 1523.
                        info.pts = (int) (bi.presentationTimeUs / 1000);
                        info.sampleRate = sampleRate;
                        info.channels = channels;
                    }
                    return data;
                }
                // An empty end-of-stream buffer ends decoding with null.
                if (outputDone) return null;
            } else if (inputDone && out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // end of stream is queued; keep draining until the codec flags it on output
                continue;
            }
        }
        return null;
    }

    /** As nextFrame, with the timestamp scaled by the play speed. */
    public Object nextSpeedFrame(AVFrameInfo info) {
        Object data = nextFrame(info);
        // E.g. a pts of 3000 ms at speed 2 becomes 1500 ms.
        if (data != null && info != null) info.pts = (int) (info.pts / speed);
        return data;
    }

    public void release() {
        if (codec != null) {
            // Each step is guarded separately so the codec is still released and cleared when stop
            // throws.
            try { codec.stop(); } catch (Exception ignored) { }
            try { codec.release(); } catch (Exception ignored) { }
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
