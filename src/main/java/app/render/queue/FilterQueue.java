/*
 * Runs queued load tasks one at a time in FIFO order, advancing one step per runNext call. When
 * the head task reports finished, it is delivered, prepared and removed, and the new head is
 * enqueued. releaseAll sets a flag that stops runNext, then prepares and releases every queued
 * task and empties the queue.
 */
package app.render.queue;

import com.elnenor.videotemplatelibs.gles.filter.common.task.LoadTask;

import java.util.LinkedList;

public class FilterQueue {
    private final LinkedList<LoadTask> filters = new LinkedList<>();
    private boolean released;

    public void releaseAll() {
        // The flag is set before taking the lock, so a runNext waiting on the lock sees it and
        // exits without running.
        released = true;
        synchronized (filters) {
            final int end = size();
            for (int i = 0; i < end; i++) {
                LoadTask filter = filters.get(i);
                if (filter != null) {
                    filter.onPrepare();
                    filter.release();
                }
            }
            filters.clear();
        }
    }

    public int size() {
        synchronized (filters) {
            return filters.size();
        }
    }

    public boolean isReleased() {
        return released;
    }

    public void add(LoadTask filter) {
        synchronized (filters) {
            filters.addLast(filter);
        }
    }

    public void runNext() {
        if (released)
            return;
        synchronized (filters) {
            if (filters.isEmpty() || released)
                return;
            LoadTask filter = filters.get(0);
            if (filter != null) {
                filter.run();
                // The released check stops a finished task from being delivered once the queue has
                // been released.
                if (filter.isFinished() && !released) {
                    filter.deliver();
                    filter.onPrepare();
                    filters.remove(filter);
                    if (filters.isEmpty())
                        return;
                    filter = filters.get(0);
                    if (filter != null)
                        filter.enqueue();
                }
            }
        }
    }

}
