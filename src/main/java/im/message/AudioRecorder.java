/*
 * Runs a recording on a background thread while the calling thread waits on a shared lock and
 * finished flag. Either the recorder's finish callback or the data listener's close event sets the
 * flag and wakes the caller. cancel() and stop() end a run by switching the recorder's recording
 * off.
 */
package im.message;

import com.imsdk.mqtt.entity.ChatMessage;
import com.yueus.audio.AudioDataListener;
import com.yueus.audio.OnRecordFinishListener;
import com.yueus.audio.RecordTask;

public class AudioRecorder {
    /**
     * Guards finished: startRecording waits on this object and notifyWaiters sets the flag and
     * wakes it.
     */
    private Object lock = new Object();
    private RecordTask recorder = null;
    private boolean stopped = false;
    private boolean cancelled = false;
    private ChatMessage currentMessage = null;
    private RecordTask.RecordListener recordListener;
    private RecordCallback callback;
    private boolean hasReceivedData = false;
    private boolean finished = false;

    private void notifyWaiters() {
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    // Blocks the calling thread until the recorder finishes or closes.
    public void startRecording(final String path) {
        // A leftover cancel flag, set by any earlier cancel() or stop(), makes this call return at
        // once without recording and clears the flag, so the following call records normally.
        if (cancelled) {
            cancelled = false;
            return;
        }
        stopped = false;
        // finished is reset under the lock before the thread starts, so a true value left from a
        // previous run cannot skip the wait below.
        synchronized (lock) {
            finished = false;
        }
        recorder = new RecordTask(path, new OnRecordFinishListener() {
            @Override
            public void onRecordFinish(Object file) {
                notifyWaiters();
            }
        });
        // The listener stored through setOnRecordListener is attached to every new recorder, since
        // each call here builds a fresh one.
        recorder.setRecordListener(recordListener);
        recorder.setMaxDuration(61);
        recorder.setAudioDataListener(new AudioDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDataChunk(byte[] samples, int len, int beats) {
                if (!hasReceivedData) {
                    hasReceivedData = true;
                }
            }

            @Override
            public void onData(byte[] samples) {
                if (!hasReceivedData) {
                    hasReceivedData = true;
                }
            }

            @Override
            public void onClose() {
                notifyWaiters();
                if (null != callback) {
                    int duration = getDuration();
                    // getDuration truncates to an int, so the callback fires only when the run's
                    // truncated duration is below 1.
                    if (duration < 1) {
                        callback.onFinished();
                    }
                }
            }
        });
        // The thread starts before recording is switched on. The loop rechecks finished after
        // every wakeup, and an interrupt ends the wait early without rethrowing.
        new Thread(recorder).start();
        recorder.setRecording(true);
        synchronized (lock) {
            try {
                while (!finished) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void cancel() {
        cancelled = true;
        if (recorder != null) {
            recorder.setRecording(false);
        }
    }

    public void stop() {
        stopped = true;
        // stop() differs from cancel() only by also setting stopped, which the next startRecording
        // clears.
        cancel();
    }

    public boolean isStopped() {
        return stopped;
    }

    public int getDuration() {
        if (recorder != null) {
            return (int) recorder.getDuration();
        }
        return 0;
    }

    public void setOnRecordListener(RecordTask.RecordListener recordListener) {
        // The listener is also applied to a recorder that already exists, so it takes effect
        // mid-run as well as for later runs.
        this.recordListener = recordListener;
        if (recorder != null) {
            recorder.setRecordListener(recordListener);
        }
    }

    public interface RecordCallback {
        void onFinished();
    }
}
