/*
 * The full control surface for a player. It covers prepare, start, pause and stop, reset, destroy
 * and finish, seeking and position, and end and playing state. It also covers output options and
 * size, buffering with an HTTP flag, volume and mute, speed, looping and repeat, and a progress
 * listener.
 */
package com.elnenor.videotemplatelibs.player.port;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;

/**
 * 播放器总接口
 */
public interface PlayerControl {

    void prepare();

    void stop();

    boolean isPrepared();

    void setAutoPlay(boolean autoPlay);

    void setVolume(float volume);

    void setPrepared(boolean prepared);

    void setOptions(AVPluginPlayer.FrameOutput output, boolean isHttp);

    void setSize(int width, int height);

    void configureBuffer(boolean isHttp, int bufferCount);

    void setRepeat(boolean repeat);

    void setMuted(boolean muted);

    void setLooping(boolean looping);

    void setSpeed(float speed);

    void pause();

    void start();

    void reset();

    void destroy();

    void finish();

    void seekToTime(long seekTime);

    boolean isEnd();

    boolean isPlaying();

    void setPosition(long position);

    /**
     * Takes the same isHttp flag that configureBuffer and setOptions receive.
     */
    int getBufferedCount(boolean isHttp);


    /**
     * 监听播放器播放进度变化的监听器
     */
    interface ProgressListener {
        /**
         * 当前进度
         */
        void onProgress(long progress);
    }

    /**
     * The listener's onProgress receives the current progress as a long.
     */
    void setOnProgressListener(ProgressListener listener);
}
