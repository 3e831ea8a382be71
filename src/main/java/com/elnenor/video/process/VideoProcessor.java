/*
 * Keeps one lazily made instance whose single-thread executor runs tasks in the order they are
 * added. The tasks list holds the queued and running tasks, so cancelAll can reach them; each is
 * removed once its run returns.
 */
package com.elnenor.video.process;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the editor's video tasks one after another on a background thread. */
public class VideoProcessor {
    private static VideoProcessor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ArrayList<VideoClipTask> tasks = new ArrayList<>();

    public static synchronized VideoProcessor getInstance() {
        if (instance == null) {
            instance = new VideoProcessor();
        }
        return instance;
    }

    public synchronized void addTask(final VideoClipTask task) {
        tasks.add(task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
                // Takes the same lock as addTask and cancelAll, so the list is never changed from
                // two threads at once.
                synchronized (VideoProcessor.this) {
                    tasks.remove(task);
                }
            }
        });
    }

    /** Cancels every task not yet finished; they report nothing more. */
    public synchronized void cancelAll() {
        // A cancelled task still in the executor's queue is run later, but its run returns at once
        // on the flag.
        for (VideoClipTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }
}
