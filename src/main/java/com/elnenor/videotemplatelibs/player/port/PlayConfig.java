package com.elnenor.videotemplatelibs.player.port;

/**
 * 标记接口
 */
public interface PlayConfig {
}
