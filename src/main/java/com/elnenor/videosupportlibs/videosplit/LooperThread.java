/*
 * A thread that runs its own message loop and takes Runnables from other threads. The constructor
 * starts it, and the latch makes posting wait until run has created the handler.
 */
package com.elnenor.videosupportlibs.videosplit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {
    private volatile Handler handler = null;
    private CountDownLatch readyLatch = new CountDownLatch(1);

    public LooperThread(String name) {
        setName(name);
        start();
    }

    public void post(Runnable r) {
        postWithDelay(r, 0);
    }

    public void postWithDelay(Runnable r, long delay) {
        try {
            // Callers block until the countDown in run. Any exception, including interruption, is
            // swallowed and the Runnable is dropped.
            readyLatch.await();
            if (delay <= 0) {
                handler.post(r);
            } else {
                handler.postDelayed(r, delay);
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Looper.prepare must come first so that this Handler binds to this thread's looper.
        handler = new Handler();
        readyLatch.countDown();
        Looper.loop();
    }
}
