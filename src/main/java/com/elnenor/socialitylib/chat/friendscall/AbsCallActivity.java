/*
 * Base for call screens: holds the system AudioManager and a looping ringtone player whose source
 * the subclass supplies. onCreate fetches the AudioManager, then startCallManager builds the
 * player, and toggleRingtone, pauseRingtone and releaseCallManager act on it only while it exists.
 * The ringtone stops when the screen pauses or a volume key is pressed during playback, and the
 * player is released in onDestroy.
 */
package com.elnenor.socialitylib.chat.friendscall;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import java.util.Objects;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.chat.voice.player.VoicePlayer;

public abstract class AbsCallActivity extends BaseActivityV2 {

    /**
     * Set in onCreate, which throws if the service is missing, so the null checks in the routing
     * helpers only matter before onCreate.
     */
    protected AudioManager audioManager;
    /**
     * Null until startCallManager runs and again after releaseCallManager, so every ringtone
     * helper checks it first.
     */
    protected VoicePlayer callManager;

    /**
     * Read once, inside startCallManager, so any field it depends on must be set before that call.
     */
    protected abstract String getRingtoneUrl();

    protected void useEarpiece() {
        if (this.audioManager == null) {
            return;
        }
        this.audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION is used together with speakerphone off for
        // the earpiece route.
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    protected void useSpeaker() {
        if (this.audioManager == null) {
            return;
        }
        // The mode is set before speakerphone is turned on.
        this.audioManager.setMode(AudioManager.MODE_NORMAL);
        this.audioManager.setSpeakerphoneOn(true);
    }


    /**
     * Each call builds a new player, so the surrounding lifecycle must call it once and pair it
     * with releaseCallManager.
     */
    protected void startCallManager() {
        this.callManager = new VoicePlayer(this);
        this.callManager.setListener(new VoicePlayer.PlayerListener() {
            @Override
            public void onCompletion(VoicePlayer mp) {
            }

            @Override
            public void onError(VoicePlayer mp, int what) {
            }

            @Override
            public void onPrepared(VoicePlayer mp) {
            }

            @Override
            public void onSeekComplete(VoicePlayer mp) {
            }
        });
        // Looping, with auto-play off, so the player is loaded here but stays silent until
        // toggleRingtone.
        this.callManager.setLooping(true);
        this.callManager.setPlayWhenReady(false);
        this.callManager.setVideoSource(getRingtoneUrl());
        this.callManager.reset();
    }

    /**
     * When the player is prepared it plays at once; otherwise play-when-ready is set instead of
     * calling start.
     */
    protected void toggleRingtone() {
        if (this.callManager != null) {
            if (this.callManager.isPrepared()) {
                this.callManager.start();
            } else {
                this.callManager.setPlayWhenReady(true);
            }
        }
    }


    protected void releaseCallManager() {
        if (this.callManager != null) {
            this.callManager.release();
            // Clearing the field turns later toggle or pause calls into no-ops.
            this.callManager = null;
        }
    }

    protected void pauseRingtone() {
        if (this.callManager != null) {
            this.callManager.stop();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "audio" is the value of Context.AUDIO_SERVICE.
        this.audioManager = (AudioManager) getSystemService("audio");
        Objects.requireNonNull(this.audioManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCallManager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Volume up, volume down and mute keys silence the ringtone while it plays
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) && this.callManager != null && this.callManager.isPlaying()) {
            handled = true;
            pauseRingtone();
        }
        if (!handled && !super.onKeyDown(keyCode, event)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ringtone whenever the screen leaves the foreground; toggleRingtone can start
        // it again later.
        pauseRingtone();
    }
}
