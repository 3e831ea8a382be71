/*
 * Starts playback through play(), with A and V each bound to a media-source type.
 */
package com.elnenor.videotemplatelibs.player.port;

/**
 * 可播放接口
 */
public interface Playable<A extends MediaSource2,
        V extends MediaSource2> {
    void play();
}
