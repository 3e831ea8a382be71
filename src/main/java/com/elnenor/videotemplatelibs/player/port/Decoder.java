/*
 * Opens a source at a time, returns frames by time, and reports duration and frame rate, then
 * releases.
 */
package com.elnenor.videotemplatelibs.player.port;

/**
 * 解码器接口
 */
public interface Decoder<D extends PlayResult, P extends MediaSource2> {

    Frame seekFrame(int time);

    Frame getKeyFrame(int time);

    int getDuration();

    float getFrameRate();

    D openSource(P p, int time);

    void release();
}
