/*
 * Keeps a FIFO list of video jobs sent as start intents and compresses them one at a time on a
 * worker thread, reporting progress and outcomes to a client that registers a CompCallback through
 * the binder. "video_comp" adds an entry for a new id, and "video_comp_cancel" removes the entry
 * with that id and cancels its compressor session. The worker handles index 0 of the list, and its
 * listener ends in finishTask or notifyError; each removes index 0, clears busy and calls
 * startNextTask. Whether an entry is re-encoded or transcoded is fixed when it is queued, from its
 * probed duration.
 */
package com.elnenor.socialitylib.mqttchat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.core.boot.EarlyInit;
import com.elnenor.media.AVInfo;

import java.io.File;
import java.util.ArrayList;

import app.res.CompCallback;
import app.res.VideoCompInterface;
import app.media.util.VideoCompressor;
import app.dialog.UserPrefs;

public class VideoCompService extends Service {
    /**
     * Duration limit in seconds; clips at or under it take the reencodeVideo path.
     */
    private final int maxDurationSec = 30;

    /**
     * Set when a worker is launched, and cleared on finish, error or cancel. startNextTask only
     * launches work while it is false.
     */
    boolean busy = false;

    /**
     * Pending and running jobs; the entry at index 0 is the one the worker processes.
     */
    private ArrayList<PendingMessage> taskQueue = new ArrayList<>();
    /**
     * Receives progress and outcome reports; each binder method replaces it, and every report
     * skips it while it is null.
     */
    private CompCallback callback;

    public VideoCompService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Both methods only store the callback; work enters only through onStartCommand.
     */
    private Binder binder = new VideoCompInterface.Stub() {
        @Override
        public void startComp(long timestamp, String path, CompCallback cb) throws RemoteException {
            callback = cb;
        }

        @Override
        public void setCallback(CompCallback cb) throws RemoteException {
            callback = cb;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up app-wide state from the Application before the user preferences below are read.
        EarlyInit.init(getApplication());
        Log.v("sertag", "userid--->" + UserPrefs.getUserId(this));
        // Prints only whether a token is stored, never the token itself.
        Log.v("sertag", "accesstoken--->" + (UserPrefs.getToken(this) != null ? "<hidden>" : "null"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents, which START_STICKY restarts deliver, and intents with no action are
        // ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("video_comp".equals(intent.getAction())) {
                String path = intent.getStringExtra("video_path");
                // Stays false, selecting transcodeVideo, when the path is empty, the file does not
                // exist or probing gives null.
                boolean enabled = false;
                if (!TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        AVInfo info = VideoCompressor.probeInfo(path, false);
                        if (info != null) {
                            // Truncating division: 30500 ms gives 30 and is enabled, 31000 ms
                            // gives 31 and is not.
                            enabled = info.videoDuration / 1000 <= maxDurationSec;
                        }
                    }
                }

                // Requests without an id all get 0, so only one of them can be queued at a time.
                long id = intent.getLongExtra("id", 0l);
                boolean contains = false;
                synchronized (taskQueue) {
                    for (PendingMessage msg : taskQueue) {
                        if (id == msg.timestamp) {
                            contains = true;
                            break;
                        }
                    }
                }
                // A request whose id is already queued is dropped rather than run twice.
                if (!contains) {
                    synchronized (taskQueue) {
                        taskQueue.add(new PendingMessage(id, path, enabled));
                    }
                    startNextTask();
                }
            } else if ("video_comp_cancel".equals(intent.getAction())) {
                // Requests without an id read as -1 and are skipped.
                long timestamp = intent.getLongExtra("id", -1);
                if (timestamp != (-1)) {
                    for (PendingMessage msg : taskQueue) {
                        if (timestamp == msg.timestamp) {
                            // Must be checked before the removal shifts the list.
                            boolean running = msg == taskQueue.get(0);
                            synchronized (taskQueue) {
                                taskQueue.remove(msg);
                            }
                            // Only a started job has a session; a waiting entry is just removed.
                            VideoCompressor.CompressTask session = msg.session;
                            if (session != null) {
                                session.cancel();
                            }
                            // Any matching entry may be removed. Busy is cleared only when the
                            // head was removed, so the next job can start.
                            if (running) {
                                busy = false;
                                startNextTask();
                            }
                            // Leaves the loop at once, since continuing after a removal from the
                            // iterated list is not allowed.
                            break;
                        }
                    }
                }
            }
        }
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Reused for every job on a new Thread; it starts the compressor chosen by the head entry's
     * enabled flag.
     */
    private Runnable worker = new Runnable() {
        @Override
        public void run() {
            VideoCompressor.CompressTask task;
            if (taskQueue.get(0).enabled) {
                task = VideoCompressor.reencodeVideo(taskQueue.get(0).message, new VideoCompressor.CompressListener() {
                    @Override
                    public void onProgress2(int progress, int max) {
                        reportProgress(progress, max);
                    }

                    @Override
                    public void onDone(final String path, boolean hardComp) {
                        // The re-encode result always goes out with hardComp=false.
                        finishTask(path, false);
                    }

                    @Override
                    public void onError() {
                        notifyError();
                    }
                });
            } else {
                task = VideoCompressor.transcodeVideo(VideoCompService.this, taskQueue.get(0).message, new VideoCompressor.CompressListener() {
                    @Override
                    public void onProgress2(int progress, int max) {
                        reportProgress(progress, max);
                    }

                    @Override
                    public void onDone(final String path, boolean hardComp) {
                        // Only a false flag is re-checked against the output file's probed
                        // bitrate; a true one is kept.
                        if (!hardComp) {
                            hardComp = true;
                            // an uncompressed result is flagged only when its bitrate exceeds 3 MiB
                            if (VideoCompressor.probeInfo(path, true).videoBitRate <= (3 << 20)) {
                                // The limit 3 << 20 equals 3145728; a bitrate at or below it
                                // reports false.
                                hardComp = false;
                            }
                        }
                        finishTask(path, hardComp);
                    }

                    @Override
                    public void onError() {
                        notifyError();
                    }
                });
            }
            // Kept on the head entry so a cancel can stop this compressor task.
            taskQueue.get(0).session = task;
        }
    };

    /**
     * Sends status 0 with the source path and flag true, then removes the head, clears busy and
     * starts the next job, so a failed job does not block later ones.
     */
    private void notifyError() {
        Log.v("servicecomp", "onError");
        if (this.callback != null) {
            try {
                this.callback.onMessage(taskQueue.get(0).timestamp, 0, taskQueue.get(0).message, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        synchronized (taskQueue) {
            taskQueue.remove(0);
        }
        busy = false;
        startNextTask();
    }

    /**
     * Forwards each step to the client against the head entry's timestamp.
     */
    private void reportProgress(int progress,int max) {
        if (taskQueue.size() > 0)
            VideoCompService.this.sendBroadcast(new Intent());
        try {
            if (callback != null) {
                callback.onProgress(taskQueue.get(0).timestamp, progress, max);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends status 1 with the output path and flag, logs the flag, then removes the head and
     * advances; an empty queue skips all of it.
     */
    private void finishTask(String path, boolean hardComp) {
        if (taskQueue.size() > 0) {
            if (callback != null) {
                try {
                    callback.onMessage(taskQueue.get(0).timestamp, 1, path, hardComp);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.v("servicecomp", "onSuccess--->" + (hardComp ? "hard" : "soft"));
        synchronized (taskQueue) {
            taskQueue.remove(0);
        }
        busy = false;
        startNextTask();
        }
    }

    /**
     * Starts a worker only when none is running and a job is waiting.
     */
    private void startNextTask() {
        if (!busy && taskQueue.size() > 0) {
            busy = true;
            new Thread(worker).start();
        }
    }
}
