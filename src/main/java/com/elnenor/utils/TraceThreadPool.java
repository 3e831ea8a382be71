/*
 * A ThreadPoolExecutor that, for execute and submit(Runnable), records where each task was handed
 * in and prints that stack when the task throws on a pool thread.
 */
package com.elnenor.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TraceThreadPool extends ThreadPoolExecutor {
    public TraceThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    public boolean allowsCoreThreadTimeOut() {
        return super.allowsCoreThreadTimeOut();
    }

    /**
     * The trace Exception is created on the caller's thread, so its stack shows who queued the
     * task; the task's own exception is then rethrown unchanged, so the pool still sees the
     * failure.
     */
    private Runnable wrapWithTrace(final Runnable raw, final Exception trace, final String threadName) {
        final Runnable r = () -> {
            try {
                raw.run();
            } catch (Exception e) {
                //打印发起者线程栈
                trace.printStackTrace();
                throw e;
            }
        };
        return r;
    }

    public Exception createTraceException(){
        return new Exception("client error trace ");
    }

    @Override
    public void execute(Runnable command) {
        // A new trace is made on every call, so each task carries the stack of its own submitter.
        super.execute(wrapWithTrace(command,createTraceException(), Thread.currentThread().getName()));
    }

    @NonNull
    @Override
    public Future<?> submit(Runnable command) {
        return super.submit(wrapWithTrace(command,createTraceException(), Thread.currentThread().getName()));
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return super.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return super.submit(task, result);
    }

}
