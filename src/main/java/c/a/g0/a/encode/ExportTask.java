/*
 * Wraps one VideoExporter run as a queue task. run builds the exporter, relays its progress to
 * both listeners, and once export returns reports the result to the queue listener and then the
 * task listener. cancel only reaches the exporter after run has created it, because the field
 * stays null until then.
 */
package c.a.g0.a.encode;

import android.content.Context;

import app.video.task.QueueListener;
import app.video.task.QueueTask;
import app.video.task.TaskListener;

public class ExportTask implements QueueTask {

    private Context context;

    private  VideoTaskParams params;
    /**
     * Volatile because cancel reads it from a thread other than the one executing run.
     */
    private volatile VideoExporter exporter;

    private QueueListener progressListener;

    private TaskListener endListener;

    private boolean failed;

    @Override
    public boolean isFailed() {
        return failed;
    }

    public ExportTask(Context context, VideoTaskParams parmas){
        this.context = context;
        this.params = parmas;
    }
    @Override
    public void attachListener(TaskListener listener) {
        endListener = listener;
    }

    @Override
    public void cancel() {
        if (exporter != null){
            exporter.cancel();
        }
    }

    @Override
    public void run() {
        boolean done = false;
        try{
            exporter = new VideoExporter(context);
            exporter.setTaskListener(internalListener);
            done = exporter.export(params);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // An exception from the exporter's constructor or export leaves done false, so it is
        // treated the same as a failed export.
        if (!done){
            failed = true;
        }
        if (progressListener != null){
            progressListener.onQueueFinish(done);
        }
        if (endListener != null){
            endListener.onTaskDone(this);
        }
    }

    @Override
    public void setTaskListener(QueueListener listener) {
        progressListener = listener;
    }

    /**
     * Relays exporter progress to the queue listener and, tagged with this task, to the task
     * listener.
     */
    private QueueListener internalListener = new QueueListener() {
        @Override
        public void onQueueFinish(boolean success) {
            if (progressListener != null){
                progressListener.onQueueFinish(success);
            }
        }

        @Override
        public void onProgress(int val) {
            if (progressListener != null){
                progressListener.onProgress(val);
            }
            if (endListener != null){
                endListener.onTaskProgress(ExportTask.this, val);
            }
        }
    };

}
