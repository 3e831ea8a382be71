package com.elnenor.videotemplatelibs.gles.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ConcurrentHashMap;

/** One background worker for GL-side loading tasks; a posted task can be withdrawn. */
public class GlThreadPool {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final ConcurrentHashMap<Runnable, Future<?>> tasks = new ConcurrentHashMap<>();

    public static void post(final Runnable task) {
        tasks.put(task, executor.submit(() -> {
            try {
                task.run();
            } finally {
                tasks.remove(task);
            }
        }));
    }

    public static void removeTask(Runnable task) {
        Future<?> f = tasks.remove(task);
        if (f != null) f.cancel(false);
    }
}
