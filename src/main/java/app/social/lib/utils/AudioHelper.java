package app.social.lib.utils;

import android.media.AudioManager;

/**
 * Holds the AudioManager of the voice-match page, so call audio routing can reach it.
 */
public class AudioHelper {
    private static AudioManager audioManager;

    public static void setAudioManager(AudioManager manager) {
        audioManager = manager;
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }
}
