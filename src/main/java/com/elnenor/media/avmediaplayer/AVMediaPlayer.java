/*
 * Plays a list of paths on one platform MediaPlayer at a time. open releases any previous player,
 * builds a new one for sources[index] and wires its callbacks; the completion callback runs onEnd,
 * which opens the next path asynchronously, loops, or reports completion. While playing, a
 * main-thread tick reposts itself every positionInterval ms to report the position and enforce the
 * scope end. Volume is kept in this object and applied to each new player.
 */
package com.elnenor.media.avmediaplayer;

import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

/** Plays a list of media files one after another (platform MediaPlayer), within an optional scope. */
public class AVMediaPlayer {
    public interface OnPreparedListener { void onPrepared(AVMediaPlayer player); }

    public interface OnPlayStatusListener {
        void onCompletion(AVMediaPlayer player);

        void onVideoChanged(AVMediaPlayer player, int index, String path, AVInfo info, boolean first);
    }

    public interface OnSeekCompleteListener { void onSeekComplete(AVMediaPlayer player); }

    public interface OnErrorListener { void onError(AVMediaPlayer player, int what); }

    public interface OnPositionListener { void onPosition(AVMediaPlayer player); }

    /**
     * Main looper, so the tick and everything it calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mp;
    private String[] sources;
    private int index;
    private boolean looping;
    private int scopeStart, scopeEnd;
    private boolean scoped;
    private OnPreparedListener preparedListener;
    private OnPlayStatusListener statusListener;
    private OnSeekCompleteListener seekListener;
    private OnErrorListener errorListener;
    private OnPositionListener positionListener;
    /**
     * Default report interval in ms; setOnPositionListener never sets it below 16.
     */
    private int positionInterval = 200;

    public AVMediaPlayer(boolean hardware, boolean video) { }

    public void setAssetManager(AssetManager am) { AVUtils.setAssetManager(am); }

    public void setVideoSource(String[] paths) {
        // A new list starts again at its first entry and takes effect on the next prepare.
        sources = paths;
        index = 0;
    }

    public void setDataSource(String path) { setVideoSource(new String[]{path}); }

    public void setLooping(boolean looping) { this.looping = looping; }

    public void setScope(int start, int end, boolean inScope) {
        scopeStart = start;
        scopeEnd = end;
        // The scope is active only when asked for and end is after start; 5000 to 2000 stays off.
        scoped = inScope && end > start;
    }

    public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    public void setOnPlayStatusListener(OnPlayStatusListener l) { statusListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekListener = l; }
    public void setOnErrorListener(OnErrorListener l) { errorListener = l; }

    public void setOnPositionListener(OnPositionListener l, int intervalMs) {
        positionListener = l;
        positionInterval = Math.max(16, intervalMs);
    }

    public boolean prepare() {
        return open(false);
    }

    public void prepareAsync() {
        open(true);
    }

    private boolean open(boolean async) {
        releasePlayer();
        // A missing list, an index past the end or a missing file reports -1 through the error
        // listener.
        if (sources == null || index >= sources.length || !AVUtils.isFileExist(sources[index])) {
            if (errorListener != null) errorListener.onError(this, -1);
            return false;
        }
        mp = new MediaPlayer();
        // The stored volume is applied before the source is set, so each path in the list keeps
        // the same level.
        mp.setVolume(volume, volume);
        try {
            mp.setDataSource(sources[index]);
            mp.setOnPreparedListener(p -> {
                // In scope mode the prepared player jumps to scopeStart before listeners hear of
                // it.
                if (scoped) p.seekTo(scopeStart);
                if (statusListener != null) {
                    AVInfo info = new AVInfo();
                    // The file is probed each time a path is prepared; first is true only for
                    // index 0, which a looping list reaches again.
                    AVUtils.avInfo(sources[index], info, false);
                    statusListener.onVideoChanged(this, index, sources[index], info, index == 0);
                }
                if (preparedListener != null) preparedListener.onPrepared(this);
            });
            mp.setOnCompletionListener(p -> onEnd());
            mp.setOnSeekCompleteListener(p -> { if (seekListener != null) seekListener.onSeekComplete(this); });
            mp.setOnErrorListener((p, what, extra) -> {
                if (errorListener != null) errorListener.onError(this, what);
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                return true;
            });
            if (async) mp.prepareAsync(); else mp.prepare();
            return true;
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(this, -1);
            return false;
        }
    }

    private void onEnd() {
        if (sources != null && index + 1 < sources.length) {
            index++;
            // open does not start playback, so the next path plays only if a prepared listener
            // calls start.
            open(true);
            return;
        }
        if (looping) {
            // A list of several paths loops by reopening the first one.
            if (sources != null && sources.length > 1) {
                index = 0;
                open(true);
                return;
            }
            // A single path loops by seeking back to the scope start or 0 and starting again.
            seek(scoped ? scopeStart : 0, false);
            start();
            return;
        }
        if (statusListener != null) statusListener.onCompletion(this);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mp == null || !isPlaying()) return;
            // The scope end is checked only on each tick, so playback can run up to
            // positionInterval ms past it.
            if (scoped && getCurrentPosition() >= scopeEnd) {
                // Without looping, playback pauses and onEnd decides whether the next path opens.
                if (looping) mp.seekTo(scopeStart); else { pause(); onEnd(); return; }
            }
            if (positionListener != null) positionListener.onPosition(AVMediaPlayer.this);
            handler.postDelayed(this, positionInterval);
        }
    };

    public void start() {
        if (mp == null) return;
        try {
            mp.start();
        } catch (IllegalStateException ignored) {
            return;
        }
        // Removing before posting keeps repeated start calls from running two ticks at once.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        handler.removeCallbacks(tick);
        // Clearing the tick also stops position reports until the next start.
        if (mp != null && isPlaying()) mp.pause();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (mp != null) {
            try { mp.stop(); } catch (IllegalStateException ignored) { }
        }
    }

    public boolean isPlaying() {
        try {
            return mp != null && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seek(int ms, boolean exact) {
        if (mp != null) {
            // Calls in a state the player rejects are ignored.
            try { mp.seekTo(ms); } catch (IllegalStateException ignored) { }
        }
    }

    public void seekTo(int ms) { seek(ms, false); }

    public int getCurrentPosition() {
        try {
            return mp == null ? 0 : mp.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getPosition() { return getCurrentPosition(); }

    public int getDuration() {
        try {
            return mp == null ? 0 : mp.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private float volume = 1f;

    public float getVolume() {
        return volume;
    }

    /** 0..1, both channels. */
    public void setVolume(float volume) {
        // Clamped to 0..1, so 1.5 is stored as 1.
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (mp != null) mp.setVolume(this.volume, this.volume);
    }

    public void setMuted(boolean muted) {
        // Muting leaves the stored volume untouched, so unmuting restores it.
        if (mp != null) mp.setVolume(muted ? 0f : volume, muted ? 0f : volume);
    }

    private void releasePlayer() {
        // The tick is removed first so it never runs against a released player.
        handler.removeCallbacks(tick);
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    public void release() { releasePlayer(); }
}
