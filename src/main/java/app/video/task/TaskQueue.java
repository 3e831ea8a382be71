/*
 * Runs queued tasks on a fixed thread pool, with at most concurrency tasks running at once. start
 * launches the first batch, and each finished task triggers startNext to pull the next one.
 * Progress from all tasks is folded into one 0-100 figure, with each task weighted 1/totalTasks.
 * The listener gets a final result when the queue goes idle. State changes go through synchronized
 * methods.
 */
package app.video.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频导出任务队列
 */
public class TaskQueue implements TaskListener {
    private ExecutorService executor;
    /**
     * The caller's queue is used as given; its size is read once, in the constructor.
     */
    private volatile Queue<QueueTask> pending;
    private List<QueueTask> running;
    private ConcurrentHashMap<QueueTask, Integer> progressMap;
    private volatile int concurrency;
    private volatile int totalTasks;
    private volatile int doneCount;
    private volatile int failedCount;
    private volatile boolean cancelled;
    private QueueListener listener;
    private volatile float progressSum;

    public TaskQueue(Queue<QueueTask> tasks, int concurrency) {
        totalTasks = tasks.size();
        pending = tasks;
        executor = Executors.newFixedThreadPool(concurrency);
        this.concurrency = concurrency;
        running = new ArrayList<>();
        doneCount = 0;
        failedCount = 0;
        progressMap = new ConcurrentHashMap<>();
    }

    /**
     * Counts the task and reports the queue result once isIdle turns true, then tries to start
     * another task.
     */
    private synchronized void onTaskFinished(QueueTask task) {
        doneCount++;
        if (task != null && task.isFailed()) {
            failedCount++;
        }
        running.remove(task);
        progressMap.remove(task);
        if (listener != null && isIdle()) {
            listener.onQueueFinish(!cancelled && failedCount == 0);
        }
        startNext();
    }

    private synchronized void startNext() {
        if (isIdle()) {
            return;
        }
        QueueTask task = pending.poll();
        if (task != null) {
            progressMap.put(task, 0);
            task.attachListener(this);
            running.add(task);
            executor.execute(task);
        }
    }

    private synchronized void addProgress(float progressDelta) {
        if (listener != null) {
            progressSum = progressSum + progressDelta;
            // Clamped so the reported total never goes above 100.
            if (progressSum > 100) progressSum = 100;
            listener.onProgress((int) progressSum);
        }
    }

    private synchronized void updateProgress(QueueTask task, int progress) {
        if (task == null || task.isFailed() || !progressMap.containsKey(task))
            return;

        Integer previous = progressMap.get(task);
        if (previous == null) {
            return;
        }

        // Each task contributes its progress divided by the task count, so with 4 tasks a jump
        // from 20 to 60 adds 10 to the total.
        float progressDelta = totalTasks != 0 ? (progress - previous.intValue()) / (float) totalTasks : 0;
        addProgress(progressDelta);
        progressMap.put(task, progress);
    }

    @Override
    public void onTaskProgress(QueueTask task, int progress) {
        updateProgress(task, progress);
    }

    @Override
    public void onTaskDone(QueueTask task) {
        // Forces the task to 100 before counting it done, so a task that skipped progress calls
        // still adds its full share.
        updateProgress(task, 100);
        onTaskFinished(task);
    }

    /**
     * Clears pending work, asks running tasks to cancel and zeroes the counters; isIdle then
     * returns true because cancelled is set.
     */
    public synchronized void cancelAll() {
        cancelled = true;
        pending.clear();
        for (QueueTask task : running) {
            task.cancel();
        }
        totalTasks = 0;
        doneCount = 0;
        failedCount = 0;
    }

    public synchronized boolean isIdle() {
        if (pending == null || cancelled) {
            return true;
        }
        // Idle only when every counted task is done and nothing is pending, for example 3 of 3
        // done with an empty queue.
        return !(doneCount < totalTasks || !pending.isEmpty());
    }

    public void start() {
        progressSum = 0;
        // Starts no more than concurrency tasks; each later task starts when a running one
        // finishes.
        int count = Math.min(concurrency, totalTasks);
        for (int i = 0; i < count; i++) {
            startNext();
        }
    }

    public void setOnProgressListener(QueueListener listener) {
        this.listener = listener;
    }
}
