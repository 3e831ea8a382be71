/*
 * Base for one MediaCodec track of a RecordFile. The constructor registers the encoder with its
 * file, and a subclass's prepare creates the codec. begin marks the encoder started, and the
 * subclass feeds input and calls drain. drain pulls encoded output, registers the track when the
 * output format appears, and writes samples while the file is writable. stop asks the subclass to
 * end the stream, drains the rest, frees the codec and then tells the listener and the file.
 */
package app.media.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec track of a {@link RecordFile}: prepared with the file, started with it, and
 * drained into the file's muxer. Subclasses make the codec (video from a GL surface, audio from
 * the microphone).
 */
public abstract class BaseEncoder {
    private static final String TAG = "BaseEncoder";

    /** Callbacks of an encoder's life. */
    public interface EncoderListener {
        void onEncodePrepared(BaseEncoder encoder);

        void onEncodeStart(BaseEncoder encoder);

        void onEncodePaused(BaseEncoder encoder);

        void onEncodeResumed(BaseEncoder encoder);

        void onEncodeStopped(BaseEncoder encoder);

        void onEncodeFinished(BaseEncoder encoder);

        void onEncodeError(BaseEncoder encoder, String message);
    }

    protected final RecordFile file;
    protected final EncoderListener listener;
    protected MediaCodec codec;
    /**
     * Stays -1 until the codec reports its output format and the file hands back a track. No
     * sample is written while it is negative.
     */
    protected int trackIndex = -1;
    /**
     * Set once end of stream is requested. From then on drain waits up to 10 ms per poll instead
     * of returning when no output is ready.
     */
    protected volatile boolean signalled;
    /**
     * Set when the end-of-stream output buffer is seen. After that, drain does nothing.
     */
    protected volatile boolean finished;
    protected volatile boolean started;
    protected boolean isVideo;
    protected String typeName = "";
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Last written timestamp, used to keep written timestamps from going backwards.
     */
    private long lastPtsUs;

    protected BaseEncoder(RecordFile file, EncoderListener listener) {
        this.file = file;
        this.listener = listener;
        // Registering here means the file counts this encoder before any track is added. addTrack
        // compares its track count against that number.
        if (file != null) file.addEncoder(this);
    }

    /** Creates and starts the codec; calls onEncodePrepared. */
    public abstract boolean prepare() throws IOException;

    /** Asks the codec to end its stream. */
    protected abstract void signalEnd();

    public boolean isPrepared() {
        return codec != null;
    }

    public void begin() {
        started = true;
        if (listener != null) listener.onEncodeStart(this);
    }

    public void pause() {
        if (listener != null) listener.onEncodePaused(this);
    }

    public void resume() {
        if (listener != null) listener.onEncodeResumed(this);
    }

    /** Ends the stream (drains what is left) and frees the codec. */
    public void stop(boolean drainRest) {
        // The end is signalled at most once, and only for a started codec that has not already
        // ended.
        if (codec != null && started && !signalled && !finished) {
            signalEnd();
            if (drainRest) drain();
        }
        started = false;
        // release runs before onEncoderStopped because the file checks isPrepared, which is false
        // only after codec is set to null.
        release();
        if (listener != null) listener.onEncodeStopped(this);
        if (file != null) file.onEncoderStopped(this);
    }

    /** Writes every output buffer the codec has ready into the muxer. */
    protected void drain() {
        final MediaCodec c = codec;
        if (c == null || finished) return;
        // Each call makes at most 1000 dequeue attempts.
        for (int guard = 0; guard < 1000; guard++) {
            int index;
            try {
                // Before the end, a timeout of 0 returns at once. After signalling, each poll
                // waits up to 10 ms so the end-of-stream buffer can arrive.
                index = c.dequeueOutputBuffer(bufferInfo, signalled ? 10_000 : 0);
            } catch (IllegalStateException e) {
                return;
            }
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before the end, no ready output sends control back to the caller feeding input.
                // After the end, polling goes on.
                if (!signalled) return;
                continue;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = c.getOutputFormat();
                // The file returns -1 if its muxer is missing or already started. Samples on that
                // track are then never written.
                trackIndex = file != null ? file.addTrack(format) : -1;
                continue;
            }
            if (index < 0) continue;
            ByteBuffer data = c.getOutputBuffer(index);
            // Codec config data reaches the muxer through the track format, so its size is zeroed
            // to skip writing it.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
            // While paused, or before the muxer starts, a sample is dropped, but its buffer is
            // still released below.
            if (bufferInfo.size > 0 && data != null && file != null && file.isWritable() && trackIndex >= 0) {
                // Clamped to the last written time: after 50000, a sample stamped 49000 is written
                // as 50000.
                bufferInfo.presentationTimeUs = Math.max(bufferInfo.presentationTimeUs, lastPtsUs);
                file.writeSample(trackIndex, data, bufferInfo);
                lastPtsUs = bufferInfo.presentationTimeUs;
            }
            c.releaseOutputBuffer(index, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                finished = true;
                return;
            }
        }
    }

    public void release() {
        // Errors from stop are logged and errors from release are ignored. Setting codec to null
        // makes isPrepared false either way.
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Log.w(TAG, typeName + "stop: " + e);
            }
            try {
                codec.release();
            } catch (Exception ignored) {
            }
            codec = null;
        }
    }
}
