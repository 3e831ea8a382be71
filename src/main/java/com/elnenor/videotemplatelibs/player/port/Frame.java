/*
 * Frame data with an end flag, a settable integer timestamp and an error code.
 */
package com.elnenor.videotemplatelibs.player.port;

/**
 * 帧信息接口
 */
public interface Frame extends PlayConfig {

    void setEnd(boolean end);

    boolean isEnd();

    void setTimestamp(int time);

    int getTimestamp();

    int getError();

}
