/*
 * Lazily creates one process-wide pool of five fixed threads and hands it runnables. A null
 * runnable is ignored, and so is any call made after the pool has terminated.
 */
package com.elnenor.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolManager {
    private ThreadPoolExecutor executor;

    private static volatile ThreadPoolManager instance;

    private ThreadPoolManager() {
        // Tasks beyond five wait in the pool's unbounded queue until a thread is free.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null && executor != null && !executor.isTerminated()) {
            executor.execute(runnable);
        }
    }
}
