/*
 * Drives frames by reposting one Runnable on a main-looper Handler. frame counts up from 1, and
 * running makes a tick that fires after stop do nothing.
 */
package cn.garmevio.tianutils;

import android.os.Handler;
import android.os.Looper;

/** Calls the listener frameCount times, evenly over duration ms, on the main thread. */
public class AnimationTimer {

    public interface AnimationListener {
        void onFrame(int frameNo);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int duration;
    private final int frameCount;
    private final AnimationListener listener;
    private int frame;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            frame++;
            if (listener != null) {
                listener.onFrame(frame);
            }
            if (frame < frameCount) {
                handler.postDelayed(this, interval());
            } else {
                running = false;
            }
        }
    };

    public AnimationTimer(int duration, int frameCount, AnimationListener listener) {
        this.duration = duration;
        this.frameCount = frameCount;
        this.listener = listener;
    }

    private long interval() {
        // Uses integer division: 1000 ms over 30 frames gives 33 ms each, about 990 ms in all. max
        // keeps the delay at least 1 ms, and a frameCount of 0 or less waits the whole duration
        // once and then calls onFrame(1) a single time.
        return frameCount > 0 ? Math.max(1, duration / frameCount) : duration;
    }

    public void start() {
        // stop first drops any pending tick, so a restart never leaves two chains running.
        stop();
        frame = 0;
        running = true;
        handler.postDelayed(tick, interval());
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
