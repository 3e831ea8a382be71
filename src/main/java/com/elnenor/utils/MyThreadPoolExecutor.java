/*
 * Runs tasks on a standard ThreadPoolExecutor, but plain Runnables given to execute or
 * submit(Runnable) are first wrapped together with an Exception created on the submitting thread.
 * If a wrapped task throws, that Exception's stack trace is printed before the failure is
 * rethrown, so a crash on a pool thread can be traced back to the code that queued it. The four
 * constructors forward unchanged to the superclass, and submit(Callable) and submit(Runnable, T)
 * add no wrapper of their own.
 */
package com.elnenor.utils;

import android.support.annotation.NonNull;



import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPoolExecutor extends ThreadPoolExecutor {
    public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    /**
     * Creating the Exception fills in its stack trace at once, so it records the caller's frames;
     * it is returned to be kept, not thrown.
     */
    public Exception clientErrorTrace() {
        return new Exception("client error trace ");
    }

    @Override
    public void execute(Runnable command) {
        super.execute(wrapWithTrace(command, clientErrorTrace(), Thread.currentThread().getName()));
    }

    @Override
    public boolean allowsCoreThreadTimeOut() {
        return super.allowsCoreThreadTimeOut();
    }

    @NonNull
    @Override
    public Future<?> submit(Runnable task) {
        return super.submit(wrapWithTrace(task, clientErrorTrace(), Thread.currentThread().getName()));
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return super.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return super.submit(task, result);
    }

    /**
     * Only Exception subclasses are caught, so an Error from the task passes through without
     * printing the captured trace.
     */
    private Runnable wrapWithTrace(final Runnable task, final Exception clientStack, final String clientThreadName) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    clientStack.printStackTrace();
                    // Rethrowing after printing keeps the pool's normal failure path, so the
                    // task's own exception still propagates.
                    throw e;
                }
            }
        };
    }
}
