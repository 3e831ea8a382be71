package app.video.task;

/**
 * Runs on the TaskQueue pool. The queue advances only when the task calls onTaskDone.
 */
public interface QueueTask extends Runnable {

    void attachListener(TaskListener taskListener);

    boolean isFailed();

    void setTaskListener(QueueListener listener);

    void cancel();
}
