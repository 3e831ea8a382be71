package com.elnenor.utils;

/** Runs work off the main thread on the shared pool of {@link ThreadPoolManager}. */
public class AsyncRunner {

    public static void runAsync(Runnable task) {
        ThreadPoolManager.getInstance().execute(task);
    }
}
