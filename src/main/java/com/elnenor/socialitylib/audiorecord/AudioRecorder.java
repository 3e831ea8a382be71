/*
 * start launches a single worker thread running record, which loops while the volatile recording
 * flag is set; stop only clears that flag, and the loop ends after its current read. The file
 * starts with a 44-byte placeholder, which is overwritten with the real WAV header once the data
 * length is known. Every listener call is posted to the main thread and reads the listener when it
 * runs, so no callback arrives after release. A released recorder ignores start.
 */
package com.elnenor.socialitylib.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the voice introduction: 44.1 kHz mono 16-bit PCM from the microphone into a WAV file,
 * reporting the level (dB) and whole seconds; it stops itself at 15 s. A take shorter than 1 s is
 * reported as too short and its file removed. Callbacks come on the main thread.
 */
public class AudioRecorder {
    public interface RecordListener {
        void onAmplitude(int amplitude);

        void onTick(int duration);

        void onMaxDurationReached();

        void onRecordingFinished();

        void onRecordingTooShort();

        void onRecordingError();
    }

    private static final int SAMPLE_RATE = 44100;
    private static final int MAX_SECONDS = 15;
    private static final int MIN_MILLIS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordListener listener;
    private volatile boolean recording;
    private volatile boolean released;
    private Thread worker;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized void start(final String path) {
        // A second start while a take runs, or any start after release, is ignored. synchronized
        // keeps two concurrent starts from both launching threads.
        if (recording || released) return;
        recording = true;
        worker = new Thread(() -> record(path), "voice-record");
        worker.start();
    }

    /** Ends the take; the listener hears finished or too short. */
    public void stop() {
        // Does not wait: the worker sees the flag after its current read and posts its result to
        // the main thread.
        recording = false;
    }

    /** Ready for a new take. */
    public void reset() {
        recording = false;
        // Waits up to 500 ms for the worker to end.
        joinWorker();
    }

    public void release() {
        released = true;
        recording = false;
        // Clearing the listener makes callbacks that were already posted do nothing.
        listener = null;
    }

    private void joinWorker() {
        Thread t = worker;
        // Skips the join when called from the worker itself, which would otherwise wait on its own
        // end.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException ignore) {
            }
        }
    }

    private void record(String path) {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Holds at least 0.1 s of audio (44100 / 10 * 2 = 8820 bytes), or the platform minimum if
        // that is larger.
        int bufSize = Math.max(min, SAMPLE_RATE / 10 * 2);
        AudioRecord record = null;
        RandomAccessFile out = null;
        long bytes = 0;
        boolean maxReached = false;
        boolean failed = false;
        File file = new File(path);
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            // Reserves the 44 header bytes; setLength(0) above drops any earlier take first.
            out.write(new byte[44]);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize);
            record.startRecording();
            byte[] buf = new byte[bufSize];
            int lastSecond = -1;
            while (recording) {
                int n = record.read(buf, 0, buf.length);
                // A negative read is an error code, and the take ends as failed.
                if (n < 0) {
                    failed = true;
                    break;
                }
                if (n == 0) {
                    // No data yet, so wait 10 ms and read again.
                    Thread.sleep(10);
                    continue;
                }
                out.write(buf, 0, n);
                bytes += n;
                final int db = decibels(buf, n);
                // Whole seconds, at 88200 bytes per second. For example, 176400 bytes gives 2, and
                // onTick fires once per new value.
                final int second = (int) (bytes / (SAMPLE_RATE * 2));
                post(l -> l.onAmplitude(db));
                if (second != lastSecond) {
                    lastSecond = second;
                    post(l -> l.onTick(second));
                }
                // Stops at 15 s, which is 1,323,000 bytes; the last buffer may carry the take
                // slightly past that.
                if (second >= MAX_SECONDS) {
                    maxReached = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            // Cleared here as well, so isRecording is false and start works again after a
            // self-stop or an error.
            recording = false;
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignore) {
                }
                record.release();
            }
            if (out != null) {
                try {
                    // The header is written after the data, with the real byte count; a failure
                    // here marks the take as failed.
                    writeWavHeader(out, bytes);
                    out.close();
                } catch (IOException e) {
                    failed = true;
                }
            }
        }
        // Example: 44100 bytes is 500 ms, under the 1000 ms minimum, so the file is deleted and
        // the take reported as too short.
        long millis = bytes * 1000 / (SAMPLE_RATE * 2);
        // Order matters: an error outranks the limit, and a take that reached 15 s is never
        // checked for length.
        if (failed) {
            post(RecordListener::onRecordingError);
        } else if (maxReached) {
            post(RecordListener::onMaxDurationReached);
        } else if (millis < MIN_MILLIS) {
            file.delete();
            post(RecordListener::onRecordingTooShort);
        } else {
            post(RecordListener::onRecordingFinished);
        }
    }

    private interface Call {
        void on(RecordListener l);
    }

    private void post(Call call) {
        main.post(() -> {
            // The listener is read when the post runs, not when it was queued.
            RecordListener l = listener;
            if (l != null) call.on(l);
        });
    }

    /** Level of the loudest sample, 0-90 dB. */
    private static int decibels(byte[] buf, int n) {
        // Starts at 1 so that log10 never sees 0; silence gives 0 dB.
        int max = 1;
        for (int i = 0; i + 1 < n; i += 2) {
            // Each sample is 16-bit little-endian: the low byte is masked, the high byte shifted,
            // and the result cast to short to keep the sign. For example, 0xFF, 0x7F gives 32767,
            // about 90.3 dB, which is clamped to 90.
            int v = Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8)));
            if (v > max) max = v;
        }
        return (int) Math.max(0, Math.min(90, 20 * Math.log10(max)));
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLen) throws IOException {
        // RandomAccessFile writes big-endian, so each number is byte-reversed for the
        // little-endian WAV header.
        out.seek(0);
        out.writeBytes("RIFF");
        // The RIFF size is the 36 header bytes that follow this field plus the data.
        out.writeInt(Integer.reverseBytes((int) (36 + dataLen)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 (PCM), followed by one channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // A byte rate of 88200 and a block align of 2 follow from mono 16-bit audio at 44.1 kHz.
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        // The data length in bytes; the int cast covers far more than a 15 s take.
        out.writeInt(Integer.reverseBytes((int) dataLen));
    }
}
