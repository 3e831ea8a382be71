package app.video.task;

/**
 * Callbacks from a QueueTask. onTaskDone is counted as 100 progress.
 */
public interface TaskListener {
    void onTaskProgress(QueueTask task, int progress);
    void onTaskDone(QueueTask task);
}
