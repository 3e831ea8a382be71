/*
 * Base for tasks that do their work in process when run and hand results out later through
 * deliver. enqueue posts the task to GlThreadPool only while it is not queued and still waiting.
 * run moves state from 0 to 1 to 2, and nothing sets it back, so once a task has run, enqueue
 * never posts it again.
 */
package com.elnenor.videotemplatelibs.gles.filter.common.task;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.util.GlThreadPool;

public abstract class LoadTask implements Runnable {

    private Context context;
    private volatile boolean queued;
    // 0: waiting, 1: running, 2: finished
    private volatile int state;

    public LoadTask(Context context) {
        this.context = context;
    }

    public void release() {
        GlThreadPool.removeTask(this);
        this.context = null;
    }

    public Context getContext() {
        return this.context;
    }

    public final boolean isFinished() {
        return this.state == 2;
    }

    public final void enqueue() {
        if (!queued && this.state == 0) {
            GlThreadPool.post(this);
            queued = true;
        }
    }

    @Override
    public void run() {
        this.state = 1;
        // 走自己的流程
        process();
        this.state = 2;
        // queued is cleared only after state reaches 2, so a finished task still fails the state
        // check in enqueue.
        this.queued = false;
    }

    public void onPrepare() {

    }

    public abstract void deliver();

    public abstract void process();

}
