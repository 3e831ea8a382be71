/*
 * Runs delayed callbacks on its own HandlerThread between start and stop. All methods share one
 * monitor, so scheduling, cancelling and stopping from different threads never interleave. Before
 * start or after stop, schedule and cancel do nothing.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 超时监听线程
 */
public class TimeoutWatcher {
    private HandlerThread thread;
    private Handler handler;

    public synchronized void start() {
        this.thread = new HandlerThread("TimeoutWatcher");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    public synchronized void schedule(Runnable r, long delay) {
        if (this.handler != null) {
            this.handler.postDelayed(r, delay);
        }
    }

    public synchronized void stop() {
        if (this.handler != null) {
            // Queued callbacks are removed before the looper quits, so none of them runs after
            // stop.
            this.handler.removeCallbacksAndMessages(null);
            this.thread.quitSafely();
        }
        this.handler = null;
        this.thread = null;
    }

    public synchronized void cancel(Runnable r) {
        if (this.handler != null) {
            this.handler.removeCallbacks(r);
        }
    }
}
