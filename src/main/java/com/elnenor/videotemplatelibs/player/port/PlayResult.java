/*
 * Returned by openSource: it holds the frame, a ready flag and an error code.
 */
package com.elnenor.videotemplatelibs.player.port;

/**
 * 结果接口
 */
public interface PlayResult {
    Frame getFrame();

    boolean isReady();

    int getError();
}
