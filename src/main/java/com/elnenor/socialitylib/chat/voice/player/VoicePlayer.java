/*
 * Plays one audio source through an AVMediaPlayer and relays its prepare, completion, seek and
 * error events to a single PlayerListener. A caller sets the source with setVideoSource, then
 * calls reset, which stops the player and begins asynchronous preparation. The prepared callback
 * marks the player ready, seeks to the last stored position and starts playback if
 * setPlayWhenReady was set. The prepared flag gates seekTo and start, and an error clears it.
 */
package com.elnenor.socialitylib.chat.voice.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.avmediaplayer.AVMediaPlayer;

import java.io.File;

public class VoicePlayer {

    private Context context;
    private AVMediaPlayer player;
    private PlayerListener listener;
    private String source;

    private boolean prepared;
    /**
     * Last position that seekTo accepted while prepared, replayed on the next prepare so playback
     * resumes there; it starts at 0.
     */
    private long initPlayer;
    private boolean playWhenReady;

    public VoicePlayer(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        player = new AVMediaPlayer(false, false);
        player.setOnPreparedListener(new AVMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AVMediaPlayer avMediaPlayer) {
                // Set before the seek because seekTo returns early unless prepared is true.
                prepared = true;

                seekTo(initPlayer, playWhenReady);

                if (listener != null) {
                    listener.onPrepared(VoicePlayer.this);
                }

            }
        });
        player.setOnPlayStatusListener(new AVMediaPlayer.OnPlayStatusListener() {
            @Override
            public void onCompletion(AVMediaPlayer avMediaPlayer) {
                if (listener != null) {
                    listener.onCompletion(VoicePlayer.this);
                }
            }

            @Override
            public void onVideoChanged(AVMediaPlayer avMediaPlayer, int i, String s, AVInfo avInfo, boolean b) {

            }
        });
        player.setOnSeekCompleteListener(new AVMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(AVMediaPlayer avMediaPlayer) {
                if (listener != null) {
                    listener.onSeekComplete(VoicePlayer.this);
                }
            }
        });

        player.setOnErrorListener(new AVMediaPlayer.OnErrorListener() {
            @Override
            public void onError(AVMediaPlayer avMediaPlayer, int i) {
                // Cleared so seekTo and start do nothing until a later prepare succeeds.
                prepared = false;
                if (listener != null) {
                    listener.onError(VoicePlayer.this, i);
                }
            }
        });
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void reset() {
        // No source set: report error code -100 to the listener
        if (source == null && listener != null) {
            listener.onError(VoicePlayer.this, -100);
            return;
        }

        if (player != null) {
            try {
                player.stop();
                // Readiness is reported later through the prepared callback, not by this call
                // returning.
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                prepared = false;
                if (listener != null) {
                    listener.onError(VoicePlayer.this, -100);
                }
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public void seekTo(long mCur, boolean isStart) {
        if (!prepared) {
            return;
        }

        initPlayer = mCur;

        if (player != null) {
            // The long position is narrowed to int for the underlying seek.
            player.seek((int) mCur, false);
            if (isStart) {
                player.start();
            }
        }
    }

    public void setVideoSource(String path) {
        if (player == null) {
            return;
        }
        source = path;
        // Asset paths need the AssetManager given to the player before the source is set; other
        // paths are used only if the file exists. Any other path is ignored by the player, though
        // source still records it.
        if (!TextUtils.isEmpty(path) && path.startsWith("file:///android_asset/")) {
            AssetManager am = context.getAssets();
            player.setAssetManager(am);
            player.setVideoSource(new String[]{path});
        } else if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            player.setVideoSource(new String[]{path});
        }
    }

    public void setLooping(boolean isLooping) {
        if (player != null) {
            player.setLooping(isLooping);
        }
    }

    public void setPlayWhenReady(boolean isPlayWhenReady) {
        // Only read in the prepared callback, so it affects the next preparation rather than
        // current playback.
        playWhenReady = isPlayWhenReady;
    }

    public boolean start() {
        if (!prepared) {
            return false;
        }

        // Returns true only when prepared and not already playing, so a second call while playing
        // returns false.
        if (player != null && !player.isPlaying()) {
            player.start();
            return true;
        }

        return false;
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public interface PlayerListener {
        void onPrepared(VoicePlayer voicePlayer);

        void onCompletion(VoicePlayer voicePlayer);

        void onSeekComplete(VoicePlayer voicePlayer);

        void onError(VoicePlayer voicePlayer, int what);
    }

}
