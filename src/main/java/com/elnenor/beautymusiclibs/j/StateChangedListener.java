/*
 * Listener for player state changes (start, stop, pause, buffering, timeout), source and adapter
 * changes, and network and download outcomes; the network, retry and download callbacks also get a
 * Context.
 */
package com.elnenor.beautymusiclibs.j;

import android.content.Context;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;

/**
 * 播放状态监听器接口
 */
public interface StateChangedListener {
    void onPlayStart();
    
    void onPlayStop();
    
    void onPlayPause();
    
    void onSourceChanged(String source);
    
    void onBuffering();
    
    void onNetworkConnected(Context context);
    
    void onNetworkLost(Context context);
    
    void onTimeout();
    
    void onDownloadFailed(String path, Context context);
    
    void onRetry(Context context);
    
    void onDownloadSuccess(String path, Context context);
    
    void onAdapterChanged(MusicAdapter musicAdapter);

}
