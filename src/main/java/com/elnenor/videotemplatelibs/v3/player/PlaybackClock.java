/*
 * Paces decoded frames and keeps a playback clock that follows an external time source. A decoder
 * loop reports each frame's pts through setPts and calls waitFrame. That call sleeps for the frame
 * gap (or, while playing, the gap to the clock) less the time already spent since the last wait,
 * with caps drawn from the last ten waits. On an optional own thread, a 20 ms tick advances the
 * clock by wall time plus a correction rate, which updatePlaybackRate derives once a second from
 * the source, and reports progress. Play state changes and seeks reset the rate and wake a
 * sleeping waitFrame.
 */
package com.elnenor.videotemplatelibs.v3.player;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.WorkerThread;

import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.LinkedList;

public class PlaybackClock {

    private final Object sleepLock = new Object();
    private final Object notifyLock = new Object();
    /**
     * The last ten sleep lengths in ms, newest first, used by pickWaitInterval.
     */
    private final LinkedList<Integer> recentDeltas = new LinkedList<>();

    private boolean playing;
    private long basePts = 0L;
    private long currentPts = 0L;
    private long prevPts = 0L;
    private long lastWaitTime = System.currentTimeMillis();
    private boolean seekPending = false;
    private boolean finished = false;
    private boolean tickEnabled;
    private boolean threadedClock = false;
    private long position = 0L;
    /**
     * Clock position at the last rate correction, which starts the window that updatePlaybackRate
     * measures over.
     */
    private long anchorPosition = 0L;
    /**
     * Extra ms added to position on each tick, kept within [-6, 6].
     */
    private double playbackRate = 0.0;
    private long lastCheckTime = 0L;
    private long lastTickTime = System.currentTimeMillis();
    private PlayerAccess syncSource;
    private ProgressListener progressListener;
    private Handler clockHandler;
    private HandlerThread clockThread;
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            long displayTime;
            if (playing) {
                // The source is queried at most once per second; a reply of -2 skips the
                // correction and leaves lastCheckTime unchanged, so the next tick asks again.
                if (System.currentTimeMillis() - lastCheckTime >= 1000L) {
                    int sourceTime = syncSource.getCurrentTimestamp();
                    if (sourceTime != -2) {
                        updatePlaybackRate(sourceTime);
                        lastCheckTime = System.currentTimeMillis();
                    }
                }
                advanceClock();
                displayTime = getPosition();
            } else {
                // While paused, progress reports the last frame pts instead of the clock.
                displayTime = currentPts;
            }
            if (progressListener != null) {
                progressListener.onProgress(displayTime);
            }
            // Reschedules itself every 20 ms until ticking is turned off.
            if (!finished && tickEnabled && clockHandler != null) {
                clockHandler.postDelayed(tickTask, 20L);
            }
        }
    };

    public PlaybackClock(PlayerAccess syncSource, boolean threadedClock) {
        this.syncSource = syncSource;
        this.threadedClock = threadedClock;
        if (threadedClock) {
            clockThread = new HandlerThread("Clock");
            clockThread.start();
            // Without a threaded clock no handler exists, so ticking never runs and position
            // changes only through seeks and resets.
            clockHandler = new Handler(clockThread.getLooper());
        }
    }

    @WorkerThread
    private synchronized void startTicking() {
        if (threadedClock) {
            resetClockBase();
            // Restarts the clock at the last seek target and removes any earlier tick chain before
            // posting, so only one chain runs.
            anchorPosition = basePts;
            position = anchorPosition;
            if (clockHandler != null) {
                clockHandler.removeCallbacks(tickTask);
                clockHandler.postDelayed(tickTask, 20L);
            }
        }
    }

    @WorkerThread
    private synchronized void stopTicking() {
        if (threadedClock && clockHandler != null) {
            clockHandler.removeCallbacks(tickTask);
        }
    }

    private void notifyTimer() {
        resetClockBase();
        synchronized (notifyLock) {
            notifyLock.notify();
        }
    }

    private void resetClockBase() {
        playbackRate = 0.0;
        lastTickTime = System.currentTimeMillis();
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * seekPending tells the next waitFrame to restart its elapsed-time base; the notify cuts short
     * a sleep in progress.
     */
    private void wakeWaiter() {
        seekPending = true;
        synchronized (sleepLock) {
            sleepLock.notify();
        }
    }

    private void updatePlaybackRate(int sourceTime) {
        // Example: position moved 1000 ms since anchorPosition, which gives 50 ticks of 20 ms.
        // With the source 100 ms ahead the rate is 100 / 50 = 2.0, so each tick adds 2 ms extra;
        // 400 ms ahead gives 8.0, clamped to 6.0. No movement since the anchor gives 0.
        long ptsDiff = sourceTime - position;
        double sourceElapsed = (position - anchorPosition) * 1.0 / 20.0;
        double speed = Math.abs(sourceElapsed <= 0.0 ? 0.0 : ptsDiff * 1.0 / sourceElapsed);
        if (ptsDiff > 0L) {
            playbackRate = speed;
        } else if (ptsDiff < 0L) {
            playbackRate = -speed;
        } else {
            playbackRate = 0.0;
        }
        if (Math.abs(playbackRate) > 6.0) {
            DebugLog.logDefault("error realTime: " + sourceTime + " mExoAudioPts: " + position + " mAT: " + playbackRate);
        }
        if (playbackRate > 6.0) {
            playbackRate = 6.0;
        } else if (playbackRate < -6.0) {
            playbackRate = -6.0;
        }
        // The next correction measures from here.
        anchorPosition = position;
    }

    private synchronized void advanceClock() {
        // Example: 21 ms since the last tick with a rate of 2.0 moves position by 23 ms; any
        // fraction is truncated by the cast.
        long elapsed = System.currentTimeMillis() - lastTickTime;
        // the rate is a correction added per tick, not a multiplier
        position = (long) (position + (elapsed + playbackRate));
        lastTickTime = System.currentTimeMillis();
    }

    private long getPosition() {
        // Negative rates can push position below zero near the start; callers see 0 instead.
        return Math.max(position, 0L);
    }

    private int averageDelta() {
        int size = recentDeltas.size();
        if (size == 0) return 0;
        int sum = 0;
        for (Integer d : recentDeltas) sum += d;
        // Integer mean, truncated.
        return sum / recentDeltas.size();
    }

    private int pickWaitInterval() {
        int avg = averageDelta();
        int count = recentDeltas.size();
        // The measured mean is used only once ten samples are held and it exceeds 3 ms; otherwise
        // 30 ms is the reference.
        if (count == 10 && avg > 3) {
            return avg;
        } else {
            return 30;
        }
    }

    /**
     * Newest values go first. The oldest is dropped so that no more than 10 are held.
     */
    private void recordDelta(int value) {
        if (recentDeltas.size() >= 10) {
            recentDeltas.removeLast();
        }
        recentDeltas.push(value);
    }

    public synchronized void seekTo(boolean seeking, int target) {
        // Applied only when the flag matches the current play state; otherwise the call is
        // ignored. All pts fields jump to target, so the next frame gap and the clock both start
        // from there.
        if (playing == seeking) {
            prevPts = target;
            currentPts = target;
            basePts = target;
            position = target;
            anchorPosition = target;
            resetAll();
        }
    }

    public void setTickEnabled(boolean enabled) {
        tickEnabled = enabled;
        // Ticking starts only while playing; any other case stops it.
        if (enabled && isPlaying()) {
            startTicking();
        } else {
            stopTicking();
        }
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
        notifyTimer();
        wakeWaiter();
    }

    public void setPts(long pts) {
        prevPts = currentPts;
        currentPts = pts;
    }

    public void waitFrame(boolean immediate) {
        if (!immediate) {
            // After a play change or seek, time spent before it does not count toward this frame's
            // wait.
            if (seekPending) {
                seekPending = false;
                lastWaitTime = System.currentTimeMillis();
            }
            // The frame-to-frame gap, never negative; while playing it is replaced by how far the
            // frame is ahead of the clock, if that is under a second.
            int streamDiff = (int) (currentPts - prevPts > 0L ? currentPts - prevPts : 0L);
            if (playing) {
                long pos = getPosition();
                int masterDiff = (int) (currentPts - pos > 0L ? currentPts - pos : 0L);
                if (Math.abs(masterDiff) < 1000) {
                    streamDiff = masterDiff;
                }
            }
            int elapsed = (int) (System.currentTimeMillis() - lastWaitTime);
            int avgInterval = pickWaitInterval();
            // A large learned interval stands in for the measured elapsed time.
            if (avgInterval > 500) {
                elapsed = avgInterval;
            }
            try {
                // Example: with fewer than ten samples the interval is 30, so the wait is capped
                // at 90 ms; a 40 ms gap after 15 ms elapsed leaves 25 ms to sleep and records 25.
                if (avgInterval > 0 && streamDiff > 3 * avgInterval) {
                    streamDiff = 3 * avgInterval;
                } else if (streamDiff > 500) {
                    streamDiff = 500;
                }
                synchronized (sleepLock) {
                    int remaining = streamDiff - elapsed;
                    if (remaining < 0) remaining = 0;
                    // Zero waits are recorded too, which pulls the mean down.
                    recordDelta(remaining);
                    if (remaining > 0) {
                        // The notify in wakeWaiter on sleepLock ends this wait early.
                        sleepLock.wait(remaining);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Taken after the sleep so that the next call subtracts only the time the caller spent
            // between waits.
            lastWaitTime = System.currentTimeMillis();
        }
    }

    public void setOnProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void resetClock() {
        resetAll();
        prevPts = 0L;
        currentPts = 0L;
        basePts = 0L;
        position = 0L;
        anchorPosition = 0L;
        // Ticking stays off until setTickEnabled(true) is called again.
        tickEnabled = false;
        stopTicking();
    }

    /**
     * Stops ticking and ends the clock thread; the clock does not tick again.
     */
    public synchronized void release() {
        stopTicking();
        if (clockThread != null) {
            clockThread.quitSafely();
        }
    }

    /**
     * Wakes any frame wait and restarts the rate and its time base; seekTo and resetClock call it.
     */
    public void resetAll() {
        notifyTimer();
        wakeWaiter();
        resetClockBase();
    }

    public interface ProgressListener {
        void onProgress(long pts);
    }
}
