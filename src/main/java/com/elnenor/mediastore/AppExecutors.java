package com.elnenor.mediastore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Global executor pools for the whole application.
 */
class AppExecutors {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppExecutors instance;

    private ExecutorService fixedPool;

    private ExecutorService cachedPool;

    @Nullable
    private volatile Handler mainHandler;

    @NonNull
    private final Object handlerLock = new Object();

    /**
     * Both static executors look up the singleton on every task, so after shutdown clears it the
     * next task builds a new instance with new pools.
     */
    @NonNull
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            getInstance().postToMainThread(command);
        }
    };

    @NonNull
    private static final Executor backgroundExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            getInstance().executeFixed(command);
        }
    };

    private AppExecutors() {
        // The fixed pool limits background work to two tasks at a time; executeCached has no such
        // cap.
        fixedPool = Executors.newFixedThreadPool(2);
        cachedPool = Executors.newCachedThreadPool();
    }

    /**
     * Executes the specified task on a cached thread pool.
     *
     * @param command the task to execute
     * @throws RejectedExecutionException if the task cannot be scheduled for execution
     * @throws NullPointerException       if command is null
     */
    public static void executeCached(@NonNull Runnable command) {
        ExecutorService service = getInstance().cachedPool;
        if (null != service) {
            service.execute(command);
        }
    }

    private void executeFixed(Runnable command) {
        if (null != fixedPool) {
            fixedPool.execute(command);
        }
    }

    /**
     * Returns a background  {@link Executor} which will execute its tasks on a fixed thread pool.
     *
     * @return a background  {@link Executor} which will execute its tasks on a fixed thread pool.
     */
    @NonNull
    public static Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    @NonNull
    static AppExecutors getInstance() {
        if (null == instance) {
            synchronized (AppExecutors.class) {
                if (null == instance) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a main thread  {@link Executor} which will execute its tasks on the main thread.
     *
     * @return a main thread  {@link Executor} which will execute its tasks on the main thread.
     */
    @NonNull
    public static Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    private void postToMainThread(Runnable command) {
        // The handler is created lazily under handlerLock with a second null check, so concurrent
        // first posts share one main-looper Handler.
        if (null == mainHandler) {
            synchronized (handlerLock) {
                if (null == mainHandler) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(command);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Shuts down both thread pools and clears the singleton.
     */
    public void shutdown() {
        // ExecutorService.shutdown lets queued tasks finish. Nulling the pools makes any later
        // call on this old instance drop its task quietly.
        if (null != fixedPool) {
            fixedPool.shutdown();
            fixedPool = null;
        }
        if (null != cachedPool) {
            cachedPool.shutdown();
            cachedPool = null;
        }
        instance = null;
    }
}
