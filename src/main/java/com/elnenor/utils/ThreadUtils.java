package com.elnenor.utils;

import android.os.Handler;
import android.os.Looper;

/** Running code on the main thread. */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (r == null) {
            return;
        }
        if (isMainThread()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnMain(Runnable r) {
        runOnUiThread(r);
    }

    /** Posts to the main thread (runs after the current work). */
    public static void post(Runnable r) {
        if (r != null) {
            MAIN.post(r);
        }
    }
}
