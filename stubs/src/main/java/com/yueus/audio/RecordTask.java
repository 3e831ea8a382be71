// Stand-in for the com.yueus.audio voice library: records microphone PCM into a WAV file, plays and measures voice files.
package com.yueus.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Runs on its own thread: while recording is on it reads 16 kHz mono 16-bit PCM from the
 * microphone and writes it to the path as a WAV file, reporting time and volume; it stops when
 * recording is switched off or the maximum duration is reached.
 */
public class RecordTask implements Runnable {
    public interface RecordListener {
        void onRecordTime(float seconds);

        void onVolumeChanged(int volume);

        void onRecordFinish();
    }

    private static final int SAMPLE_RATE = 16000;

    private final String path;
    private final OnRecordFinishListener finishListener;
    private RecordListener recordListener;
    private AudioDataListener dataListener;
    private volatile boolean recording;
    private volatile long bytesWritten;
    private int maxDuration = 60;

    public RecordTask(String path, OnRecordFinishListener finishListener) {
        this.path = path;
        this.finishListener = finishListener;
    }

    public void setRecordListener(RecordListener l) {
        this.recordListener = l;
    }

    public void setAudioDataListener(AudioDataListener l) {
        this.dataListener = l;
    }

    /** Seconds. */
    public void setMaxDuration(int seconds) {
        this.maxDuration = seconds;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Seconds recorded so far. */
    public float getDuration() {
        return bytesWritten / (float) (SAMPLE_RATE * 2);
    }

    @Override
    public void run() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufSize = Math.max(min, SAMPLE_RATE / 5 * 2);
        AudioRecord record = null;
        RandomAccessFile out = null;
        File file = new File(path);
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize);
            if (dataListener != null) dataListener.onStart();
            record.startRecording();
            // wait for the caller to switch recording on
            long waitUntil = System.currentTimeMillis() + 1000;
            while (!recording && System.currentTimeMillis() < waitUntil) Thread.sleep(5);
            byte[] buf = new byte[bufSize];
            while (recording && getDuration() < maxDuration) {
                int n = record.read(buf, 0, buf.length);
                if (n <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                Thread.sleep(n * 1000L / (SAMPLE_RATE * 2)); // a microphone hands over its samples as they are spoken
                out.write(buf, 0, n);
                bytesWritten += n;
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                if (dataListener != null) {
                    dataListener.onDataChunk(chunk, n, 0);
                    dataListener.onData(chunk);
                }
                if (recordListener != null) {
                    recordListener.onVolumeChanged(peak(buf, n));
                    recordListener.onRecordTime(getDuration());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
                    writeWavHeader(out, bytesWritten);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (recordListener != null && getDuration() >= maxDuration) recordListener.onRecordFinish(); // the time limit ended it, not the caller
            if (finishListener != null) finishListener.onRecordFinish(file);
            if (dataListener != null) dataListener.onClose();
        }
    }

    private static int peak(byte[] buf, int n) {
        int max = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            int v = Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8)));
            if (v > max) max = v;
        }
        return max;
    }

    static void writeWavHeader(RandomAccessFile out, long dataLen) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLen)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLen));
    }
}
