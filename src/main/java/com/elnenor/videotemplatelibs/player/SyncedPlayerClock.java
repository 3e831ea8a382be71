/*
 * Paces separate audio and video render threads by blocking them in setMuted(true) and
 * setMuted(false) against a shared clock. Positions come in through seekToTime (audio) and
 * setPosition (video). When the FrameOutput reports a timestamp, a task on a HandlerThread runs
 * every 20 ms. It advances an estimated audio position by wall time plus a drift correction, which
 * it recomputes about once a second from that timestamp, and it reports progress. pause and start
 * notify the audio and video locks so blocked threads wake early. isEnd compares an extrapolated
 * time with endThreshold.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.WorkerThread;

import com.elnenor.videotemplatelibs.player.port.PlayerControl;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.LinkedList;

public class SyncedPlayerClock implements PlayerControl {
    private final Object videoLock = new Object();
    private final Object audioLock = new Object();

    /**
     * Holds up to 10 recent audio wait samples, newest at the head.
     */
    private final LinkedList<Double> speedSamples = new LinkedList<>();
    private final LinkedList<Integer> frameIntervals = new LinkedList<>();
    /**
     * Lower bound of catchUpRate; clampCatchUpRate keeps the rate within 0.925 to 0.942.
     */
    private final double baseRate = 0.925;

    private ProgressListener progressListener;
    private AVPluginPlayer.FrameOutput timestampSource;
    private boolean clockEnabled = true;
    private int endThreshold;
    private float fpsHint = 0.f;
    private boolean ended = false;
    private long audioPosition = 0L;
    private long lastAudioPosition = 0L;
    private float videoFps = 0.f;
    private boolean videoEnded = false;
    private long playerPosition = 0L;
    private long lastPlayerPosition = 0L;
    private double catchUpRate;
    private long audioUpdateTime = 0L;
    private long playerUpdateTime = 0L;
    private long waitStartTime = 0L;
    private long frameWaitStart = 0L;
    private boolean clockValid = true;
    private boolean syncFlag = true;
    private boolean hasTimestamp;
    private boolean destroyed;
    private boolean clockRunning = false;
    private boolean useHandler = false;
    private long exoAudioPts = 0L;
    private long lastExoAudioPts = 0L;
    private double audioDrift = 0;
    private long lastRealtimeSyncTime = 0L;
    private long lastClockTime = System.currentTimeMillis();

    /**
     * Period of clockTask in ms, and also the divisor that turns clock advance into per-tick units
     * in updateAudioDrift.
     */
    private static final int CLOCK_INTERVAL = 20;
    private final Runnable clockTask;

    private final HandlerThread clockThread;
    private final Handler clockHandler;

    public SyncedPlayerClock() {
        catchUpRate = baseRate;
        clockTask = new Runnable() {
            @Override
            public void run() {
                // The reported time is the estimated audio position when playing with timestamps,
                // audioPosition when playing without them, and playerPosition when not playing.
                long time = 0;
                if (isPlaying()) {
                    if (hasTimestamp) {
                        // Resyncs at most once per second. A -2 result leaves lastRealtimeSyncTime
                        // unchanged, so the next tick tries again.
                        if (System.currentTimeMillis() - lastRealtimeSyncTime >= 1000) {
                            int realTime = timestampSource.getTimestamp();
                            if (realTime != -2) {
                                updateAudioDrift(realTime);
                                lastRealtimeSyncTime = System.currentTimeMillis();
                            }
                        }

                        advanceClock();
                        time = getAudioTime();
                    } else {
                        time = audioPosition;
                    }
                } else {
                    time = playerPosition;
                }

                if (progressListener != null) progressListener.onProgress(time);

                // The task reposts itself, so it stops only when destroyed or clockRunning is set,
                // or when its callbacks are removed.
                if (!destroyed && clockRunning)
                    clockHandler.postDelayed(clockTask, CLOCK_INTERVAL);
            }
        };
        clockThread = new HandlerThread("Clock");
        clockThread.start();
        clockHandler = new Handler(clockThread.getLooper());
    }

    private void resetClock() {
        audioDrift = 0;
        lastClockTime = System.currentTimeMillis();
        lastRealtimeSyncTime = System.currentTimeMillis();
    }

    private void updateAudioDrift(int realTime) {
        // Suppose the estimate is 5000, was 4000 at the last sync, and realTime is 5100. Then
        // deltaPts is 100 and differentialSum is 1000/20 = 50. The drift is 2 ms per tick, which
        // closes the 100 ms gap over about 50 ticks. With no advance since the last sync, the
        // drift is 0.
        long deltaPts = realTime - exoAudioPts;
        double differentialSum = (exoAudioPts - lastExoAudioPts) * 1d / (double) CLOCK_INTERVAL;
        double div = differentialSum <= 0 ? 0 : deltaPts * 1d / differentialSum;
        double absDiv = Math.abs(div);
        if (deltaPts > 0) {
            audioDrift = absDiv;
        } else if (deltaPts < 0) {
            audioDrift = -absDiv;
        } else {
            audioDrift = 0;
        }
        if (Math.abs(audioDrift) > 6)
            DebugLog.logDefault("error realTime: " + realTime + "" + " mExoAudioPts: " + exoAudioPts + " mAT: " + audioDrift);
        // Clamps the per-tick correction to ±6 ms.
        if (audioDrift > 6) {
            audioDrift = 6;
        } else if (audioDrift < -6) {
            audioDrift = -6;
        }
        // The next sync measures advance from this point.
        lastExoAudioPts = exoAudioPts;
    }

    /**
     * Adds the wall time since the previous tick plus the drift, truncated to a long. Resetting
     * lastClockTime each call stops elapsed time from being counted twice.
     */
    private synchronized void advanceClock() {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastClockTime;
        exoAudioPts = (long) (exoAudioPts + (deltaTime + audioDrift));
        lastClockTime = System.currentTimeMillis();
    }

    /**
     * The averaged speed samples count only once 10 are recorded and their average exceeds 3.
     * Otherwise fpsHint is used if above 3, else 23.
     */
    private int getFrameInterval() {
        int avg = (int) averageSpeed();
        if (speedSamples.size() == 10 && avg > 3) {
            return avg;
        } else {
            if (fpsHint > 3.f) return (int) fpsHint;
            return 23;
        }
    }

    /**
     * Extrapolates the last reported position by the ms elapsed since it arrived. The first call
     * stamps the update time as now, so the added time starts at 0. Audio uses the estimated
     * position when timestamps exist.
     */
    private int getPlayerTime(boolean isAudio) {
        long t;
        if (isAudio) {
            if (0 == audioUpdateTime)
                audioUpdateTime = System.currentTimeMillis();
            t = audioPosition;
            if (hasTimestamp) {
                t =getAudioTime();
            }
            long t2 = System.currentTimeMillis() - audioUpdateTime;
            return (int) (t + t2);
        }
        if (0 == playerUpdateTime) playerUpdateTime = System.currentTimeMillis();
        t = playerPosition;
        return (int) (t + (System.currentTimeMillis() - playerUpdateTime));
    }

    private long getAudioTime() {
        return Math.max(exoAudioPts, 0);
    }

    /**
     * Average of the recorded speed samples.
     */
    private double averageSpeed() {
        // Returns 0 when there are no samples. The sum accumulates in a float.
        if (speedSamples.size() == 0) return 0.f;
        float total = 0.f;
        for (Double speed : speedSamples) total += speed;
        return total / speedSamples.size();
    }

    private int averageFrameInterval() {
        if (frameIntervals.size() == 0) return 0;
        int total = 0;
        for (Integer speed : frameIntervals) total += speed;
        return total / frameIntervals.size();
    }

    /**
     * Same fallback scheme as getFrameInterval, using videoFps and then 30.
     */
    private int getFrameDelay() {
        int avg = averageFrameInterval();
        if (frameIntervals.size() == 10 && avg > 3) {
            return avg;
        } else {
            if (videoFps > 3.f) return (int) videoFps;
            return 30;
        }
    }

    private void clampCatchUpRate() {
        if (catchUpRate < baseRate) {
            catchUpRate = baseRate;
        } else if (catchUpRate > 0.942) {
            catchUpRate = 0.942;
        }
    }

    private void addSpeedSample(double v) {
        // Drops the oldest sample from the tail before pushing the newest onto the head.
        if (speedSamples.size() >= 10) speedSamples.removeLast();
        speedSamples.push(v);
    }

    /**
     * Keeps the previous position, so the frame-to-frame step can serve as a fallback video wait.
     */
    @Override
    public void setPosition(long Millis) {
        playerUpdateTime = System.currentTimeMillis();
        lastPlayerPosition = playerPosition;
        playerPosition = Millis;
    }

    @Override
    public boolean isPrepared() {
        return this.hasTimestamp;
    }

    @Override
    public synchronized void reset() {
        // Positions are zeroed after prepare, so the clock task restarted there is seeded from the
        // old audioPosition.
        prepare();
        audioPosition = playerPosition = lastAudioPosition = lastPlayerPosition = exoAudioPts = lastExoAudioPts = 0L;
    }

    @Override
    public void setRepeat(boolean repeat) {
        // false makes isPlaying false and forces the video wait to use the frame step.
        clockValid = repeat;
    }

    @Override
    public void setOnProgressListener(final ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void finish() {
        this.videoEnded = true;
    }

    @Override
    public void setOptions(AVPluginPlayer.FrameOutput timestampSource, boolean enable) {
        this.timestampSource = timestampSource;
        this.useHandler = enable;
        // Evaluated once here. A later -1 from the source does not clear hasTimestamp.
        hasTimestamp = timestampSource != null && timestampSource.getTimestamp() != -1;
    }

    @Override
    public void prepare() {
        videoEnded = false;
        ended = false;
        catchUpRate = baseRate;
        playerUpdateTime = 0L;
        audioUpdateTime = 0L;
        waitStartTime = 0L;
        frameWaitStart = 0L;
        // Calling pause and then start wakes any thread blocked in either wait. The clock task
        // restarts only if setPrepared(true) was called.
        pause();
        start();
        catchUpRate = baseRate;
        resetClock();
        if (clockRunning) startClock();
    }

    @Override
    public void setSize(int width, int height) {
        // Which dimension is stored depends on isPlaying at call time, and isEnd compares it
        // against the matching audio or video time.
        if (isPlaying()) {
            endThreshold = width;
        } else {
            endThreshold = height;
        }
    }

    @Override
    public void setLooping(boolean looping) {
        this.clockEnabled = looping;
    }

    @Override
    public void setMuted(boolean muted) {
        int delay = 0;
        if (muted) {
            // waitStartTime is reset when each call returns, so localWait measures the work done
            // between calls.
            if (0 == waitStartTime) waitStartTime = System.currentTimeMillis();
            // 如果声音时钟有效
            if (hasTimestamp) {
                if (!clockRunning) if (null != progressListener)
                    progressListener.onProgress((int) audioPosition);
            } else {
                // How far audio advanced since the previous seek, or 0 if it did not move forward.
                int audioWait = (audioPosition - lastAudioPosition <= 0L) ? 0 : (int) (audioPosition - lastAudioPosition);
                int localWait = (int) (System.currentTimeMillis() - waitStartTime);
                int fps = getFrameInterval();
                try {
                    // Caps the wait at three frame intervals, for example 69 ms at the default 23,
                    // or at 500 ms otherwise.
                    if (fps > 0 && audioWait > fps * 3) audioWait = fps * 3;
                    else if (audioWait > 500) audioWait = 500;
                    synchronized (audioLock) {
                        double sleepTime;
                        // If more than half an interval has already passed, there is no sleep and
                        // catchUpRate rises. Otherwise, with audioWait 40, localWait 10 and rate
                        // 0.925, the sample is 27.75, and with it alone the wait is 27 ms.
                        if (localWait > fps * 0.5) {
                            sleepTime = 0;
                            catchUpRate += 0.008;
                            clampCatchUpRate();
                        } else {
                            int waitSum = audioWait - localWait;
                            addSpeedSample(waitSum * catchUpRate);
                            sleepTime = averageSpeed();
                            catchUpRate -= 0.0001;
                            clampCatchUpRate();
                        }
                        delay = (int) sleepTime;
                        if (delay < 0) delay = 0;
                        if (delay > 0) {
                            // pause notifies audioLock, which can end this wait early.
                            audioLock.wait(delay);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            waitStartTime = System.currentTimeMillis();
        } else {
            if (0 == frameWaitStart) frameWaitStart = System.currentTimeMillis();
            long audioTime = audioPosition;
            if (hasTimestamp) {
                audioTime =getAudioTime();
            }
            // How far video is ahead of audio time; 0 if video is behind.
            int delta = (playerPosition - audioTime <= 0L) ? 0 : (int) (playerPosition - audioTime);
            int velocity = (playerPosition - lastPlayerPosition <= 0L) ? 0 : (int) (playerPosition - lastPlayerPosition);
            // A gap of 1 s or more, a stop, or a false repeat flag falls back to the plain
            // frame-to-frame step.
            if (Math.abs(delta) >= 1000 || ended || !clockValid) delta = velocity;
            int taken = (int) (System.currentTimeMillis() - frameWaitStart);
            int fps = getFrameDelay();
            try {
                if (fps > 0 && delta > fps * 3) {
                    delta = fps * 3;
                } else if (delta > 500) {
                    delta = 500;
                }
                synchronized (videoLock) {
                    // For example, video 1040 and audio 1000 give a delta of 40. The cap is 90 at
                    // 30 fps, and 15 ms already spent leaves a 25 ms wait, which start can cut
                    // short.
                    int wait = delta - taken;
                    if (wait < 0) {
                        wait = 0;
                    }
                    if (wait > 0) {
                        videoLock.wait(wait);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            frameWaitStart = System.currentTimeMillis();
        }
    }

    @Override
    public boolean isPlaying() {
        // Both setLooping and setRepeat must have set true.
        return clockEnabled && clockValid;
    }

    @Override
    public void setAutoPlay(boolean enable) {
        this.syncFlag = enable;
    }

    @Override
    public void setVolume(float fps) {
        fpsHint = fps;
    }

    @Override
    public void setSpeed(float fps) {
        videoFps = fps;
    }

    @Override
    public void destroy() {
        // The flag is set first so a running tick will not repost, then pending callbacks are
        // removed and the looper quits after queued work.
        destroyed = true;
        reset();
        stopClock();
        clockHandler.removeCallbacksAndMessages(null);
        clockThread.quitSafely();
    }

    @Override
    public synchronized void configureBuffer(boolean playing, int t) {
        // Jumps every position to t and re-prepares only when the argument matches isPlaying.
        // catchUpRate is reset in either case.
        if (isPlaying() == playing) {
            lastPlayerPosition = playerPosition = audioPosition = lastAudioPosition = exoAudioPts = lastExoAudioPts = t;
            prepare();
        }
        catchUpRate = baseRate;
    }

    @Override
    public boolean isEnd() {
        if (isPlaying()) {
            return getPlayerTime(true) >= endThreshold || ended;
        }
        return getPlayerTime(false) >= endThreshold || videoEnded;
    }

    @Override
    public void stop() {
        // Makes isEnd true while playing and switches the video wait to the frame step.
        ended = true;
    }

    @Override
    public void seekToTime(long t) {
        audioUpdateTime = System.currentTimeMillis();
        lastAudioPosition = audioPosition;
        audioPosition = t;
    }

    @Override
    public void pause() {
        // Removes the pending clock task only when useHandler is set, and notify wakes at most one
        // waiting audio thread.
        waitStartTime = 0L;
        resetClock();
        stopClock();
        synchronized (audioLock) {
            audioLock.notify();
        }
    }

    @Override
    public void start() {
        frameWaitStart = 0L;
        synchronized (videoLock) {
            videoLock.notify();
        }
    }

    @WorkerThread
    private synchronized void startClock() {
        // Runs only when useHandler is set. The estimate is seeded from audioPosition, and old
        // callbacks are removed first so a single task stays pending.
        if (useHandler) {
            resetClock();
            lastExoAudioPts = exoAudioPts = audioPosition;
            clockHandler.removeCallbacks(clockTask);
            clockHandler.postDelayed(clockTask, CLOCK_INTERVAL);
        }
    }

    @WorkerThread
    private synchronized void stopClock() {
        if (useHandler)
            clockHandler.removeCallbacks(clockTask);
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.clockRunning = prepared;
        if (prepared) {
            startClock();
        } else {
            stopClock();
        }
    }

    @Override
    public int getBufferedCount(boolean isAudio) {
        // Fixed values that do not depend on any state.
        return isAudio ? -2 : -1;
    }
}
