/*
 * Records the microphone as 16-bit mono PCM at 44.1 kHz and encodes it to AAC-LC for the take's
 * RecordFile. prepare creates and starts the codec. begin then starts a thread that reads PCM,
 * queues it into the codec and drains encoded output through BaseEncoder.drain. Timestamps are
 * microseconds since the loop began. signalEnd clears running and joins the thread, whose loop
 * then queues an end-of-stream buffer and drains the rest before it frees the recorder.
 */
package app.media.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Records the microphone (44.1 kHz mono) to AAC into the take's file, on its own thread. */
public class AudioRecorder extends BaseEncoder {
    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private Thread thread;
    private volatile boolean running;

    public AudioRecorder(RecordFile file, EncoderListener listener) {
        super(file, listener);
        isVideo = false;
        typeName = "audio ";
    }

    @Override
    public boolean prepare() throws IOException {
        // A second call returns false and keeps the running codec. A fresh codec also resets the
        // track index and both end flags.
        if (codec != null) return false;
        trackIndex = -1;
        signalled = finished = false;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        if (listener != null) listener.onEncodePrepared(this);
        return true;
    }

    @Override
    public void begin() {
        super.begin();
        running = true;
        thread = new Thread(this::record, "AudioRecorder");
        thread.start();
    }

    private void record() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            // The buffer is the larger of the platform minimum and 4096, doubled: a minimum of
            // 3528 gives 4096 * 2 = 8192 bytes.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096) * 2);
            recorder.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "no microphone: " + e);
            if (recorder != null) recorder.release();
            if (listener != null) listener.onEncodeError(this, "audio record fail");
            return;
        }
        // Each read takes at most 2048 bytes, which is 1024 mono 16-bit samples.
        ByteBuffer pcm = ByteBuffer.allocateDirect(2048);
        long startNs = System.nanoTime();
        try {
            while (running && codec != null) {
                pcm.clear();
                int n = recorder.read(pcm, 2048);
                // A zero or negative result (an AudioRecord error code) is skipped, and the loop
                // reads again while it is still running.
                if (n <= 0) continue;
                // The timestamp is microseconds since startNs: a read 23 ms in gets 23000.
                queue(pcm, n, (System.nanoTime() - startNs) / 1000, false);
                drain();
            }
            // Once running is false, a single empty buffer flagged END_OF_STREAM is queued. The
            // drain, now with signalled true, waits for the codec's final output.
            queue(pcm, 0, (System.nanoTime() - startNs) / 1000, true);
            drain();
        } catch (Exception e) {
            Log.w(TAG, "record: " + e);
        } finally {
            // Runs on normal exit and on exceptions alike, so the recorder is always stopped and
            // released by this thread.
            try { recorder.stop(); } catch (Exception ignored) { }
            recorder.release();
        }
    }

    private void queue(ByteBuffer pcm, int size, long ptsUs, boolean end) {
        MediaCodec c = codec;
        if (c == null) return;
        // Waits up to 10 ms for an input buffer. If none is free, this chunk is not queued.
        int index = c.dequeueInputBuffer(10_000);
        if (index < 0) return;
        ByteBuffer in = c.getInputBuffer(index);
        if (in != null && size > 0) {
            in.clear();
            // Position and limit are set so that only the size bytes just read are copied.
            pcm.position(0);
            pcm.limit(size);
            in.put(pcm);
        }
        // The end buffer carries size 0 and the END_OF_STREAM flag.
        c.queueInputBuffer(index, 0, end ? 0 : size, ptsUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        if (end) signalled = true;
    }

    @Override
    protected void signalEnd() {
        // The join waits until the record thread has queued the end flag and drained. signalled is
        // then set even if that thread ended early without queuing it.
        running = false;
        Thread t = thread;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException ignored) {
            }
        }
        signalled = true;
    }

    @Override
    public void release() {
        // Clearing running stops the record loop. The loop also stops once super.release sets
        // codec to null.
        running = false;
        super.release();
    }
}
