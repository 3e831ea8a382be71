/*
 * Listener for download and cache events of a MusicAdapter. It extends the empty BaseListener
 * marker, so it can be handled alongside the other listeners that do the same. Download callbacks
 * carry int positions, and most cache callbacks carry a play path plus a display duration next to
 * the real one.
 */
package com.elnenor.beautymusiclibs.j;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.k.MusicPlayerController;

/**
 * 音乐事件监听器接口
 */
public interface MusicEventListener extends BaseListener {
    void onDownloadUpdate(MusicAdapter adapter, String audioUrl, int current, int total);

    void onDownloadPaused(MusicAdapter adapter, String audioUrl, int start, int duration);
    
    void onDownloadResumed(MusicAdapter adapter, String audioUrl, int current, int total);
    
    void onCacheProgress(MusicAdapter adapter,String playPath, int current, int secondaryProgress, int duration, int displayDuration);
    
    /**
     * Also receives the controller's CompletionCallback together with the cached path and both
     * durations.
     */
    void onCacheReady(MusicAdapter adapter,MusicPlayerController.CompletionCallback listener, String path, int duration, int displayDuration);
    
    void onCacheUpdate(MusicAdapter adapter,String playPath, long totalLength, long currentSize, int progress, int displayDuration);
    
    /**
     * The only cache callback without an adapter; it gets just a name.
     */
    void onCacheError(String name);

    void onCacheStart(MusicAdapter adapter,String playPath,int startSecond, int displayDuration);

    void onCacheStop(MusicAdapter adapter,String playPath,int startSecond, int displayDuration);

    void onCacheCleared(MusicAdapter adapter,String playPath, int startSecond, int displayDuration);
}
