/*
 * Runs work on a two-thread fixed pool, a cached pool or the main thread, all through one lazily
 * built shared instance. The static executors look up the current instance on every call, so after
 * shutdown clears it the next task builds a fresh instance with new pools. Paging fetches and
 * recomputes go to the fixed pool, one-off jobs to the cached pool, and result delivery is posted
 * to the main looper.
 */
package com.elnenor.socialitylib.publishVoicePicker.e;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

class AppExecutors {

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile AppExecutors instance;
    @NonNull
    private final Object lock = new Object();
    @Nullable
    private volatile Handler mainHandler;
    private ExecutorService fixedPool;
    private ExecutorService cachedPool;

    private AppExecutors() {
        fixedPool = Executors.newFixedThreadPool(2);
        cachedPool = Executors.newCachedThreadPool();
    }

    public static void executeCached(@NonNull Runnable command) {
        ExecutorService pool = getInstance().cachedPool;
        // After shutdown the pool field is null, and tasks sent to this old instance are dropped
        // without error; so is a task that meets the pool while it shuts down.
        if (pool != null) {
            try {
                pool.execute(command);
            } catch (RejectedExecutionException e) {
            }
        }
    }

    /**
     * Falls back to the current instance when this instance's pool is gone or rejects the task.
     * The identity check stops the call from recursing into itself when no newer instance exists.
     */
    private void executeFixed(Runnable command) {
        ExecutorService pool = fixedPool;
        if (pool != null) {
            try {
                pool.execute(command);
                return;
            } catch (RejectedExecutionException e) {
                // This instance was shut down; hand the task to the current instance below.
            }
        }
        AppExecutors current = getInstance();
        if (current != this) {
            current.executeFixed(command);
        }
    }

    @NonNull
    public static Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    @NonNull
    static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    @NonNull
    public static Executor getMainExecutor() {
        return mainExecutor;
    }

    /**
     * The Handler is built on first use under lock, so only one is created even if two threads
     * post at once.
     */
    private void postToMain(Runnable command) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(command);
    }

    @NonNull
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            getInstance().postToMain(command);
        }
    };

    @NonNull
    private static final Executor backgroundExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            getInstance().executeFixed(command);
        }
    };

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void shutdown() {
        // Clearing the singleton first means any task submitted during or after this call goes to
        // a new instance rather than to the stopped pools.
        instance = null;
        // ExecutorService.shutdown lets already queued tasks finish but rejects new ones.
        if (fixedPool != null) {
            fixedPool.shutdown();
            fixedPool = null;
        }
        if (cachedPool != null) {
            cachedPool.shutdown();
            cachedPool = null;
        }
    }
}
