/*
 * Carries one SayHiTask's result onto the main thread, where run passes the task's context and
 * choice, with the code and info, to handleResult.
 */
package com.elnenor.socialitylib.sayhi;

import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;

class SayHiResultRunnable implements Runnable {
    final SayHiTask task;
    final int code;
    final SayHiInfo info;

    SayHiResultRunnable(SayHiTask task, int code, SayHiInfo info) {
        this.task = task;
        this.code = code;
        this.info = info;
    }

    @Override
    public void run() {
    task.manager.handleResult(task.context, code, info,task.choice);
    }
}
