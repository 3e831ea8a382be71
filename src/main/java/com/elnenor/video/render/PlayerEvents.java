package com.elnenor.video.render;

/**
 * Events of the video player.
 */
public class PlayerEvents {

    public interface ProgressListener {
        /** ratio: the played part of the whole, 0 to 1. */
        void onChanged(float ratio, boolean fromUser);
    }

    public interface PlayStateListener {
        void onPlayStart();

        void onPlayResume();

        void onPlayStop();
    }
}
