/*
 * Runs posted tasks one at a time, in posting order, on a single thread. Each task's future is
 * kept in a map keyed by the Runnable until the task ends.
 */
package com.elnenor.videotemplatelibs.gles.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ConcurrentHashMap;

/** One background worker for GL-side loading tasks; a posted task can be withdrawn. */
public class GlThreadPool {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final ConcurrentHashMap<Runnable, Future<?>> tasks = new ConcurrentHashMap<>();

    public static void post(final Runnable task) {
        final FutureTask<Void> future = new FutureTask<>(() -> {
            try {
                task.run();
            } finally {
                tasks.remove(task);
            }
        }, null);
        // The entry goes in before execute so that the finally block's removal cannot run first
        // and leave an entry behind.
        tasks.put(task, future);
        executor.execute(future);
    }

    public static void removeTask(Runnable task) {
        Future<?> f = tasks.remove(task);
        // cancel(false) only stops a task that has not started; a running one finishes.
        if (f != null) f.cancel(false);
    }
}
