package app.video.task;

/**
 * Queue-level events. Progress is the 0-100 average across all tasks.
 */
public interface QueueListener {
    void onQueueFinish(boolean success);
    void onProgress(int progress);
}
