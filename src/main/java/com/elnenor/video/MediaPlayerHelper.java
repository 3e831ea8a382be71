package com.elnenor.video;

import android.media.MediaPlayer;

/**
 * Plays one music file at a time for the music preview.
 */
public class MediaPlayerHelper {
    private MediaPlayer player;

    /** Plays the file from its start, in place of whatever played before. */
    public void play(String path) {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }
}
