/*
 * Receives the ExoPlayer PlaybackException raised when playback fails.
 */
package app.video.player.listener;

import com.google.android.exoplayer2.PlaybackException;

/**
 * Playback failed.
 */
public interface ErrorListener {
    void onError(PlaybackException error);
}
