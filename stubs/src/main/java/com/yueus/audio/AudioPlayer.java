// Stand-in for the com.yueus.audio voice library: records microphone PCM into a WAV file, plays and measures voice files.
package com.yueus.audio;

import android.media.MediaPlayer;

public class AudioPlayer {
    private MediaPlayer player;
    private String path;
    private Runnable onCompletion;

    public void setOnCompletionListener(Runnable r) {
        this.onCompletion = r;
    }

    public void setDataSource(String path) {
        release();
        this.path = path;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> {
                if (onCompletion != null) onCompletion.run();
            });
            player.prepare();
        } catch (java.io.IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    public void start() {
        if (player != null) player.start();
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignore) {
            }
        }
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public String getPath() {
        return path;
    }

    public String getPlayingPath() {
        return isPlaying() ? path : null;
    }
}
