/*
 * Polls a bound VideoPlayer every 200 ms on the main looper, copying its duration, position and
 * buffered position into this bar and the buffer ProgressBar; while a drag is in progress polling
 * leaves the bar alone so the thumb stays under the finger. A touch drag seeks the player when it
 * ends, whereas startDrag and endDrag only set the same dragging flag and report the position to
 * the OnSeekListener, leaving any seek to that listener. release stops the polling and drops the
 * player.
 */
package com.elnenor.socialitylib.ui.widget.videoplay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.video.player.VideoPlayer;

/**
 * The progress bar of a video page: once bound to a VideoPlayer it follows the play position
 * (and shows the buffered part in the given ProgressBar); dragging it seeks the player.
 * startDrag/updateDrag/endDrag let a swipe on the video move it too.
 */
public class VideoSeekBar extends SeekBar {
    public interface OnSeekListener {
        void onSeek(int position);
    }

    private static final int UPDATE_MS = 200;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayer player;
    private ProgressBar bufferBar;
    private OnSeekListener onSeekListener;
    private boolean dragging;

    /**
     * Posts itself again while a player is bound; once player is null it stops without reposting.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            if (!dragging) updateDrag();
            handler.postDelayed(this, UPDATE_MS);
        }
    };

    public VideoSeekBar(Context context) {
        super(context);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // Progress is in the player's duration units, since updateDrag sets the max to the
                // duration.
                if (player != null) player.seekTo(seekBar.getProgress());
                if (onSeekListener != null) onSeekListener.onSeek(seekBar.getProgress());
            }
        });
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.onSeekListener = listener;
    }

    public void bind(VideoPlayer player, ProgressBar bufferBar) {
        this.player = player;
        this.bufferBar = bufferBar;
        // Removing first keeps a single polling loop when bind is called again.
        handler.removeCallbacks(updater);
        handler.post(updater);
    }

    public void bindPlayer(VideoPlayer player, ProgressBar bufferBar) {
        bind(player, bufferBar);
    }

    public void startDrag() {
        dragging = true;
    }

    /** Shows the player's current and buffered position. */
    public void updateDrag() {
        if (player == null) return;
        int duration = player.getDuration();
        // A duration of 0 or less, not known yet, leaves both bars as they are.
        if (duration <= 0) return;
        setMax(duration);
        setProgress(player.getCurrentPosition());
        if (bufferBar != null) {
            bufferBar.setMax(duration);
            bufferBar.setProgress(player.getBufferedPosition());
        }
    }

    public void endDrag() {
        dragging = false;
        // Unlike a touch release, this does not call seekTo on the player.
        if (onSeekListener != null) onSeekListener.onSeek(getProgress());
    }

    public void release() {
        handler.removeCallbacks(updater);
        player = null;
        bufferBar = null;
    }
}
