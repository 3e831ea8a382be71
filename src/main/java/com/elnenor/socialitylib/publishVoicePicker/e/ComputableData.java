package com.elnenor.socialitylib.publishVoicePicker.e;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Data class that can be invalidated and computed whenever it becomes invalid.
 *
 * @param <T> The type of the live data.
 */
abstract class ComputableData<T> {
    /**
     * Holds data that is rebuilt on the executor whenever it is invalidated while active.
     */
    private final Executor executor;
    private volatile boolean active;
    /**
     * This starts out invalid, so the first activation always computes.
     */
    private AtomicBoolean invalidated = new AtomicBoolean(true);
    private final Runnable invalidateTask = new Runnable() {
        @MainThread
        @Override
        public void run() {
            // Only the change from valid to invalid schedules work. Repeated invalidations before
            // a compute collapse into one.
            boolean changed = invalidated.compareAndSet(false, true);
            if (changed && active) {
                executor.execute(computeTask);
            }
        }
    };
    private AtomicBoolean computing = new AtomicBoolean(false);
    private final Runnable computeTask = new Runnable() {
        @WorkerThread
        @Override
        public void run() {
            boolean computed;
            do {
                computed = false;
                // compute can happen only in 1 thread but no reason to lock others.
                if (computing.compareAndSet(false, true)) {
                    // as long as it is invalid, keep computing.
                    try {
                        T value = null;
                        // The loop recomputes until no invalidation is pending. Only the final
                        // value is delivered, and only while active.
                        while (active && invalidated.compareAndSet(true, false)) {
                            computed = true;
                            value = compute();
                        }
                        if (computed) {
                            if (active) {
                                onComputed(value);
                            } else {
                                invalidated.set(true);
                            }
                        }
                    } finally {
                        // release compute lock
                        computing.set(false);
                    }
                }
                // check invalidated again to get back.
            } while (computed && invalidated.get());
        }
    };

    /**
     * Creates a computable that will work on the given executor.
     *
     * @param executor Executor that is used to run computing task.
     */
    public ComputableData(@NonNull Executor executor) {
        this.executor = executor;
    }

    /**
     * Creates a computable with default background executor.
     *
     * @see AppExecutors#getBackgroundExecutor()
     */
    public ComputableData() {
        this(AppExecutors.getBackgroundExecutor());
    }

    /**
     * Checks whether the Data result is a valid one and can be propagated to observers or not.
     *
     * @return True if data is safe to propagate to observers.
     */
    boolean isResultValid() {
        return active && !invalidated.get() && !computing.get();
    }

    /**
     * Invalidates Data and triggers a recompute if it is active.
     */
    void invalidate() {
        // invalidateTask always runs on the main thread, which keeps the flag changes ordered.
        AppExecutors.getMainExecutor().execute(invalidateTask);
    }

    /**
     * Defines the computation and returns a new data object each time it is run.
     * <p>
     * This method will be called on a background thread so it can block but the body of the
     * method should be kept idempotent as it may be called multiple times for
     * a single invalidation.
     *
     * @return A new instance of T that is computed based on some logic.
     */
    @WorkerThread
    protected abstract T compute();

    @WorkerThread
    protected abstract void onComputed(@Nullable T value);

    protected void deactivate() {
        // This only clears the flag. A pending invalid state stays, so a later setActive(true)
        // recomputes.
        active = false;
    }

    void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (active) {
                // An activation schedules a pass. That pass computes only if the data is invalid.
                executor.execute(computeTask);
            }
        }
    }
}
