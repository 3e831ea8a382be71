/*
 * Defines the playback contract that PlayerImpl implements, plus the listener that receives ready,
 * start and finish events.
 */
package com.elnenor.videosupportlibs.player;

import android.view.Surface;

public interface VideoPlayer
{
    void setOnPlayListener(PlayListener listener);

    void prepare(String source, Surface surface);

    void setLooping(boolean looping);

    void setVolume(float volume);

    void start();

    void reset();

    void create();

    interface PlayListener
    {
        void onReady(VideoPlayer player);
        void onStart();
        void onFinish();
    }
}
