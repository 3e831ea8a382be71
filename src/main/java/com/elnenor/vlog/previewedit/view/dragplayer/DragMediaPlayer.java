/*
 * Wraps an Android MediaPlayer to play one clip from startPosition up to media time duration, with
 * drag-to-scrub support. setDataSource stores the path and range, and preparation begins once a
 * surface is set. The prepared callback seeks to lastPosition. When a flagged seek completes,
 * playback starts if targetState is PLAYING. startPlayback schedules a task that pauses and
 * rewinds at the range end. The state, busy, seeking and deferSeek flags let only one seek run at
 * a time, and later requests wait in pendingSeek or pendingScrub. A background thread records the
 * playing position every 500 ms into lastPosition.
 */
package com.elnenor.vlog.previewedit.view.dragplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DragMediaPlayer {
    private ProgressThread progressThread;
    private MediaPlayer mediaPlayer;
    private String dataSource = "";
    /**
     * Media time in milliseconds that the end-of-range task rewinds to.
     */
    private float startPosition = 0f;
    /**
     * Used as the media time where playback ends, not as a length: startPlayback waits duration
     * minus the current position.
     */
    private float duration = 0f;
    /**
     * Last known position: sampled while playing, set by seekTo and setDataSource, and used as the
     * seek target after prepare and after a paused drag.
     */
    private float lastPosition = 0f;
    /**
     * Volatile because the progress thread and the scheduler thread read it too.
     */
    private volatile int state = STATE_IDLE;
    /**
     * PLAYING makes a completed flagged seek start playback; pauseIfPlaying sets STOPPED to
     * prevent that.
     */
    private int targetState = STATE_IDLE;
    /**
     * True while a seek is in flight whose completion should clear busy and may start playback.
     */
    private boolean seeking = false;
    /**
     * While true, canSeek fails, so resume and pauseIfPlaying do nothing.
     */
    private boolean busy = false;
    /**
     * While true, seekTo and scrub queue their positions instead of seeking.
     */
    private boolean deferSeek = false;
    private volatile boolean dragging = false;
    private DragPlayerCallback callback;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<Void> seekFuture;
    /**
     * -1 means nothing is queued.
     */
    private float pendingScrub = -1f;
    private float pendingSeek = -1f;
    private Surface surface;
    private boolean surfaceReady = false;
    /**
     * Set when preparation must wait for the next non-null surface.
     */
    private boolean prepareNeeded = false;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 7;
    private static final int STATE_RELEASED = 8;

    /**
     * Polls the player every 500 ms and stops when interrupted by release.
     */
    private class ProgressThread extends Thread {
        private volatile boolean finished = false;

        @Override
        public void run() {
            while (!interrupted() && !finished) {
                // Sampling pauses while dragging, so scrub positions never overwrite lastPosition.
                if (mediaPlayer != null && state == STATE_PLAYING && !dragging) {
                    try {
                        float pos = mediaPlayer.getCurrentPosition();
                        lastPosition = pos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    sleep(500L);
                } catch (InterruptedException e) {
                    // The interrupt flag is cleared when sleep throws, so the loop ends through
                    // finished.
                    finished = true;
                    break;
                }
            }
        }
    }

    public DragMediaPlayer() {
        // The thread starts before the player exists, which is why it checks mediaPlayer for null.
        progressThread = new ProgressThread();
        progressThread.start();
        mediaPlayer = new MediaPlayer();
        initListeners();
    }

    /**
     * Example: duration 10000 and current position 4000 schedule the end task 6000 ms later. A
     * negative remaining value makes the task run at once.
     */
    private void startPlayback() {
        if (state == STATE_PREPARED || state == STATE_PAUSED) {
            int currentPos = mediaPlayer.getCurrentPosition();
            float remaining = duration - currentPos;
            // Drops any earlier end task so only one is pending.
            cancelSeekTask(false);
            mediaPlayer.start();
            state = STATE_PLAYING;
            // Created lazily and reused; only release shuts it down.
            if (scheduler == null) {
                scheduler = Executors.newScheduledThreadPool(1);
            }
            // When the end of the range is reached, pause and rewind to the start position.
            seekFuture = scheduler.schedule(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (mediaPlayer != null) {
                        if (state == STATE_PLAYING) {
                            mediaPlayer.pause();
                            state = STATE_PAUSED;
                        }
                        // Marking this seek flagged means its completion clears busy and, if
                        // targetState is still PLAYING, restarts playback, so the range loops.
                        mediaPlayer.seekTo((int) startPosition);
                        seeking = true;
                        busy = true;
                    }
                    return null;
                }
            }, (long) remaining, TimeUnit.MILLISECONDS);
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    /**
     * Preparation is asynchronous and finishes in the prepared listener; only IOException is
     * caught here.
     */
    private void prepareDataSource() {
        if (state == STATE_RELEASED) return;
        state = STATE_PREPARING;
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            state = STATE_ERROR;
        }
    }

    private boolean canSeek() {
        return !busy && state != STATE_RELEASED;
    }

    /**
     * Synchronized because player callbacks, the scheduler thread and public methods can all
     * cancel. cancel(true) may interrupt a running end task. Passing true also discards the
     * executor, as release needs.
     */
    private synchronized void cancelSeekTask(boolean forceScheduler) {
        if (seekFuture != null && !seekFuture.isCancelled()) {
            seekFuture.cancel(true);
        }
        if (forceScheduler) {
            seekFuture = null;
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
        }
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    private void initListeners() {
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Seeks to lastPosition, which is startTime right after setDataSource, and flags
                // the seek so its completion can start playback.
                state = STATE_PREPARED;
                mediaPlayer.seekTo((int) lastPosition);
                busy = true;
                seeking = true;
            }
        };
        mediaPlayer.setOnPreparedListener(preparedListener);

        seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                // During a drag, a flagged completion only marks PLAYING, so endDrag sees that
                // state and starts playback itself.
                if (seeking) {
                    if (targetState == STATE_PLAYING) {
                        if (!dragging) startPlayback();
                        else state = STATE_PLAYING;
                    }
                    busy = false;
                    deferSeek = false;
                    seeking = false;
                } else if (pendingSeek != -1f) {
                    mediaPlayer.seekTo((int) pendingSeek);
                    pendingScrub = -1f;
                    pendingSeek = -1f;
                    seeking = true;
                } else if (pendingScrub != -1f) {
                    mediaPlayer.seekTo((int) pendingScrub);
                    pendingScrub = -1f;
                } else {
                    deferSeek = false;
                }
            }
        };
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // Returning true marks the error handled. reset then sets state back to IDLE at
                // once.
                state = STATE_ERROR;
                reset();
                return true;
            }
        };
        mediaPlayer.setOnErrorListener(errorListener);

        videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int w, int h) {
                if (callback != null) {
                    callback.onVideoSizeChanged(w, h);
                }
            }
        };
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    /**
     * Returns false while busy, for example after pause or while a flagged seek is pending.
     */
    public boolean resume() {
        if (state == STATE_PREPARED || state == STATE_PAUSED) {
            if (canSeek()) {
                targetState = STATE_PLAYING;
                startPlayback();
                return true;
            }
        }
        return false;
    }

    /**
     * The player is reset, so the next setSurface re-prepares the stored dataSource.
     */
    public void releaseSurface() {
        surface = null;
        surfaceReady = false;
        reset();
        prepareNeeded = true;
    }

    public void reset() {
        state = STATE_IDLE;
        cancelSeekTask(false);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Sets a new range start and end. The seek is flagged, so its completion may start playback.
     */
    public void seekTo(float position, float totalDuration) {
        startPosition = position;
        lastPosition = position;
        duration = totalDuration;
        if (!deferSeek) {
            mediaPlayer.seekTo((int) position);
            seeking = true;
            busy = true;
        } else {
            pendingSeek = position;
        }
    }

    /**
     * The seek is not flagged, so its completion neither clears busy nor starts playback; busy
     * stays set until a flagged seek completes.
     */
    public void scrub(float position) {
        if (!deferSeek) {
            busy = true;
            mediaPlayer.seekTo((int) position);
        } else {
            pendingScrub = position;
        }
    }

    public void setCallback(DragPlayerCallback cb) {
        callback = cb;
    }

    /**
     * A null surface is ignored; a waiting source is prepared as soon as a surface arrives.
     */
    public void setSurface(Surface s) {
        if (s != null && state != STATE_RELEASED) {
            surface = s;
            surfaceReady = true;
            if (prepareNeeded) {
                prepareDataSource();
                prepareNeeded = false;
            }
        }
    }

    /**
     * Returns true even if already paused. Setting busy blocks resume until a flagged seek
     * completes.
     */
    public boolean pause() {
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            if (state == STATE_PLAYING) {
                pausePlayback();
                state = STATE_PAUSED;
            }
            busy = true;
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null path, after release, or when prepare throws IOException.
     * targetState PLAYING makes playback start by itself after prepare and the first seek.
     */
    public boolean setDataSource(String path, float startTime, float totalDuration) {
        if (path == null || state == STATE_RELEASED) return false;
        if (state != STATE_IDLE) {
            reset();
        }
        targetState = STATE_PLAYING;
        dataSource = path;
        startPosition = startTime;
        duration = totalDuration;
        lastPosition = startTime;
        if (surfaceReady) {
            prepareDataSource();
            if (state == STATE_ERROR) return false;
        } else {
            prepareNeeded = true;
        }
        return true;
    }

    public void release() {
        // Set first so setSurface and prepareDataSource refuse further work.
        state = STATE_RELEASED;
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        cancelSeekTask(true);
        if (seekCompleteListener != null) seekCompleteListener = null;
        if (errorListener != null) errorListener = null;
        if (preparedListener != null) preparedListener = null;
    }

    /**
     * State stays PLAYING so endDrag knows to restart playback.
     */
    public void beginDrag() {
        dragging = true;
        if (state == STATE_PLAYING) {
            pausePlayback();
        }
    }

    public void endDrag() {
        if (state == STATE_PLAYING) {
            // startPlayback only starts from PREPARED or PAUSED, hence the temporary PAUSED.
            state = STATE_PAUSED;
            startPlayback();
        } else if (state == STATE_PAUSED) {
            // Scrubs and seeks arriving before this seek completes are queued.
            deferSeek = true;
            mediaPlayer.seekTo((int) lastPosition);
        }
        dragging = false;
    }

    public boolean pauseIfPlaying() {
        if (state == STATE_PLAYING && canSeek()) {
            state = STATE_PAUSED;
            // Stops later seek completions from restarting playback.
            targetState = STATE_STOPPED;
            pausePlayback();
            return true;
        }
        return false;
    }

    /**
     * Leaves state unchanged, so callers set it themselves. The end-of-range task is cancelled.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        if (callback != null) {
            callback.onPause();
        }
        cancelSeekTask(false);
    }
}
