/*
 * Records microphone audio to an AAC (ADTS) file through one reusable MediaRecorder and reports
 * progress to a RecordListener. start4 configures and starts the recorder, sets the volatile
 * recording flag and starts a RecordTimer thread. That thread polls the elapsed time and posts
 * each callback onto a Handler created on the thread that first called start4. stop clears the
 * flag, which ends the timer loop, and stops the recorder. When the time limit is reached, the
 * timer posts stop followed by onFinished. release clears the flag and frees the recorder, so the
 * next start4 builds a new one.
 */
package com.elnenor.socialitylib.publish.widget;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class AudioRecorder {
    MediaRecorder recorder;
    volatile boolean recording;
    private Handler handler;
    private RecordListener listener;
    /**
     * Auto-stop limit in milliseconds: 50 * 6 * 1000 + 400 = 300400 ms, which is 300 s plus 400
     * ms.
     */
    private long maxDuration = 50 * 6 * 1000 + 400;
    private long startTime = 0;
    private long elapsed = 0;

    public void release() {
        recording = false;
        if (recorder != null) {
            if (false) {
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Frees the native recorder without stopping it first. Clearing the reference makes a
            // later start4 create a fresh MediaRecorder.
            recorder.release();
            recorder = null;
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    // 获取开始时间
    class RecordTimer implements Runnable {
        @Override
        public void run() {
            // The clock starts when the timer thread runs, just after recorder.start(), so elapsed
            // slightly undercounts the recorded length.
            startTime = System.currentTimeMillis();
            elapsed = 0;
            while (recording) {
                try {
                    Thread.sleep(100);
                    elapsed = System.currentTimeMillis() - startTime;
                    // Truncated to whole seconds, so 2350 ms gives 2. Because the loop wakes every
                    // 100 ms, the same value is posted about ten times. Nothing is posted during
                    // the first second.
                    int seconds = (int) (elapsed / 1000);
                    Log.v("pRecord", "m_timer--->" + elapsed + "second--->" + seconds);
                    if (seconds > 0 && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(seconds);
                                }
                            }
                        });
                    }

                    // Once the limit is passed, stop and onFinished are posted to the handler
                    // thread. The break makes sure they are posted only once.
                    if (elapsed >= maxDuration && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                                if (listener != null) {
                                    listener.onFinished();
                                }
                            }
                        });
                        break;
                    }
                } catch (InterruptedException e) {
                    // The interrupt is swallowed and the loop goes on while recording is still
                    // true.
                    e.printStackTrace();
                }
            }
        }
    }

    public void start4(String savePath) {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        if (handler == null) {
            // Handler() binds to the calling thread's Looper, so start4 must first be called from
            // a thread with a Looper. All listener callbacks then run on that thread.
            handler = new Handler();
        }

        // Resetting returns a reused recorder to its initial state. The setters that follow must
        // keep this order: audio source, then output format, then encoder.
        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        //设置声道的属性
        recorder.setAudioChannels(2);
        // Stereo at 44100 Hz with a 96000 bit/s AAC bitrate.
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(savePath);
        try {
            recorder.prepare();
            recorder.start();

            // The flag is set only after prepare and start succeed. If an IOException is thrown,
            // no timer thread starts and stop does nothing.
            recording = true;
            new Thread(new RecordTimer()).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // The guard makes stop idempotent, so a user stop and the timer's auto-stop never call
        // recorder.stop twice. MediaRecorder.stop throws a RuntimeException when no valid audio
        // was captured, and that exception is caught here.
        if (recording) {
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onProgress receives whole elapsed seconds. onFinished fires only when the time limit is
     * reached, not when stop is called directly.
     */
    public interface RecordListener {
        void onProgress(int seconds);

        void onFinished();
    }
}
