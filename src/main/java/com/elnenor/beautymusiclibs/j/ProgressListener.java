/*
 * Listener for seek, position and range-drag changes on a MusicAdapter, extending the empty
 * BaseListener marker.
 */
package com.elnenor.beautymusiclibs.j;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;

/**
 * 进度监听器接口
 */
public interface ProgressListener extends BaseListener {
    void onSeek(MusicAdapter adapter, int progress, int duration);
    
    void onPositionChanged(MusicAdapter adapter, int start, int before);
    
    void onRangeChanged(MusicAdapter adapter, int isLeftDrag, int progress, int selectDuration, int realDuration);
}
