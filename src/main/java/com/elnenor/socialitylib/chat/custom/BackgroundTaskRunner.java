package com.elnenor.socialitylib.chat.custom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for the chat's file and database work, so tasks run in the order given.
 */
public class BackgroundTaskRunner {
    private static BackgroundTaskRunner instance;
    private ExecutorService executor;

    public static synchronized BackgroundTaskRunner getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskRunner();
        }
        return instance;
    }

    public synchronized void execute(Runnable task) {
        if (task == null) return;
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "chat-background");
                t.setDaemon(true);
                return t;
            });
        }
        executor.execute(task);
    }

    /** Drops queued tasks; the next execute starts a new worker. */
    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
