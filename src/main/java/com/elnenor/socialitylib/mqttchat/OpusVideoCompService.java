/*
 * Queues video compression jobs sent as start intents and runs them one at a time on a background
 * thread, sending progress and results to a client that registers a CompCallback through the
 * binder. The action "video_comp" adds a job keyed by its "id" extra unless that id is already
 * queued, and "video_comp_cancel" removes the job with that id and cancels its compressor session.
 * The worker handles the head of taskQueue, and its listener ends in finishTask or notifyError;
 * each removes the head, clears busy and calls startNextTask. Clips probed at 30 seconds or less
 * are re-encoded, and all other files are transcoded.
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

public class OpusVideoCompService extends Service {
    /**
     * Seconds limit for the reencodeVideo path, compared against the probed videoDuration divided
     * by 1000.
     */
    private final int maxDurationSec = 30;

    /**
     * Set when a worker thread is launched and cleared when the head job finishes, fails or is
     * cancelled, so startNextTask runs one job at a time.
     */
    boolean busy = false;

    /**
     * Jobs in arrival order; index 0 is the job being processed. Adds and removes lock on the list
     * itself.
     */
    private ArrayList<PendingMessage> taskQueue = new ArrayList<>();
    /**
     * Target of every progress and result report, replaced by each binder call; each report checks
     * it for null first.
     */
    private CompCallback callback;

    public OpusVideoCompService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Both stub methods only store the given callback; jobs are queued through onStartCommand.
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
        // Initialises app-wide state from the Application before the preferences below are read.
        EarlyInit.init(getApplication());
        Log.v("sertag", "userid--->" + UserPrefs.getUserId(this));
        // Logs only whether a token exists, not its value.
        Log.v("sertag", "accesstoken--->" + (UserPrefs.getToken(this) != null ? "<hidden>" : "null"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a START_STICKY restart delivers, or an intent without an action does
        // nothing and still returns START_STICKY.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("video_comp".equals(intent.getAction())) {
                String path = intent.getStringExtra("video_path");
                // Chooses reencodeVideo over transcodeVideo; it stays false when the path is
                // empty, the file is missing or probing returns null.
                boolean enabled = false;
                if (!TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        AVInfo info = VideoCompressor.probeInfo(path, false);
                        if (info != null) {
                            // Integer division truncates: 30999 gives 30 and passes, while 31000
                            // gives 31 and fails.
                            enabled = info.videoDuration / 1000 <= maxDurationSec;
                        }
                    }
                }

                // A missing id becomes 0, so id-less requests share one key and only the first is
                // queued while it remains.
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
                // A repeated id is dropped, and startNextTask does nothing while a job is already
                // running.
                if (!contains) {
                    synchronized (taskQueue) {
                        taskQueue.add(new PendingMessage(id, path, enabled));
                    }
                    startNextTask();
                }
            } else if ("video_comp_cancel".equals(intent.getAction())) {
                // -1 stands for a missing id, and such requests are ignored.
                long timestamp = intent.getLongExtra("id", -1);
                if (timestamp != (-1)) {
                    for (PendingMessage msg : taskQueue) {
                        if (timestamp == msg.timestamp) {
                            // Read before the removal, because removing the head shifts the next
                            // entry to index 0.
                            boolean head = msg == taskQueue.get(0);
                            synchronized (taskQueue) {
                                taskQueue.remove(msg);
                            }
                            VideoCompressor.CompressTask session = msg.session;
                            // Queued entries that have not started have no session, so only their
                            // queue entry is dropped.
                            if (session != null) {
                                session.cancel();
                            }
                            // Cancelling the head entry clears busy and tries to start the next
                            // job.
                            if (head) {
                                busy = false;
                                startNextTask();
                            }
                            // Stops at the first match, since the loop must not go on after
                            // removing from the list it iterates.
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
     * One shared Runnable, started on a new Thread per job; it reads the head entry and picks the
     * compressor by its enabled flag.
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
                    public void onDone(final String path, boolean compressed) {
                        Log.v("servicecomp", "onSuccess--->" + (compressed ? "soft comp" : "no comp"));
                        // Re-encoded output is reported with compressed=false whatever flag the
                        // listener received.
                        finishTask(path, false);
                    }

                    @Override
                    public void onError() {
                        notifyError();
                    }
                });
            } else {
                task = VideoCompressor.transcodeVideo(OpusVideoCompService.this, taskQueue.get(0).message, new VideoCompressor.CompressListener() {
                    @Override
                    public void onProgress2(int progress, int max) {
                        reportProgress(progress, max);
                    }

                    @Override
                    public void onDone(final String path, boolean compressed) {
                        Log.v("servicecomp", "onSuccess--->" + (compressed ? "hard comp" : "no comp"));
                        // A true flag from transcodeVideo passes through, while a false one is
                        // re-derived from the output's bitrate.
                        if (!compressed) {
                            compressed = true;
                            // an uncompressed result is flagged only when its bitrate exceeds 3 MiB
                            if (VideoCompressor.probeInfo(path, true).videoBitRate <= (3 << 20)) {
                                // 3 << 20 is 3145728, so a bitrate of exactly that value stays
                                // false.
                                compressed = false;
                            }
                        }
                        finishTask(path, compressed);
                    }

                    @Override
                    public void onError() {
                        notifyError();
                    }
                });
            }
            // Stored on the head entry so a cancel request can reach the running compressor task.
            taskQueue.get(0).session = task;
        }
    };

    /**
     * Reports status 0 with the source path and flag true, then drops the head and starts the next
     * job so a failure does not stall the queue.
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

    private void reportProgress(int progress,int max) {
        // Multiplying by 1.f forces float division: 50 of 200 logs 0.25, and a max of 0 logs
        // Infinity or NaN without throwing.
        Log.v("servicecompprogress", "onProgress--->" + String.format("%.2f", progress * 1.f / max));
        if (taskQueue.size() > 0)
            OpusVideoCompService.this.sendBroadcast(new Intent());
        try {
            if (callback != null) {
                callback.onProgress(taskQueue.get(0).timestamp, progress, max);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports status 1 with the output path and flag, then removes the head and starts the next
     * job; with an empty queue nothing happens.
     */
    private void finishTask(String path, boolean compressed) {
        if (taskQueue.size() > 0) {
            if (callback != null) {
                try {
                    callback.onMessage(taskQueue.get(0).timestamp, 1, path, compressed);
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
    }

    /**
     * The busy check and set run inside the queue lock, so two callers of this method cannot both
     * start a worker.
     */
    private void startNextTask() {
        synchronized (taskQueue) {
            if (!busy && taskQueue.size() > 0) {
                busy = true;
                new Thread(worker).start();
            }
        }
    }
}
