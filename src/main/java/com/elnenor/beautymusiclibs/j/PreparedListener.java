package com.elnenor.beautymusiclibs.j;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;

/**
 * 准备监听器接口
 */
public interface PreparedListener extends PositionProvider {
    /**
     * When set on MusicPlayerController, getSelectDuration below overrides the adapter's own
     * selected duration.
     */
    boolean isReady();
    
    /**
     * 获取选择时长
     * @param selectedAdapter 选定的音乐适配器
     * @return 选择时长
     */
    long getSelectDuration(MusicAdapter selectedAdapter);
}
