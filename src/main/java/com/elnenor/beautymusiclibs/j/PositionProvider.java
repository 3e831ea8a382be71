package com.elnenor.beautymusiclibs.j;

import android.util.Pair;

/**
 * 位置提供者接口
 */
public interface PositionProvider {
    /**
     * 获取播放器当前位置
     * @return 播放器当前位置信息
     */
    Pair<Integer, Integer> getPlayerCurrentPosition();

}
