package com.elnenor.utils;

/** Background work on the shared pool of {@link ThreadPoolManager}. */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        ThreadPoolManager.getInstance().execute(task);
    }

    public void addExecuteTask(Runnable task) {
        execute(task);
    }
}
