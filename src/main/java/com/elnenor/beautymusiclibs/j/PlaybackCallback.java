/*
 * Callback for playback progress, the source URL being set, the adapter becoming ready, and start.
 */
package com.elnenor.beautymusiclibs.j;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;

// 播放回调接口
public interface PlaybackCallback {
    void onProgress(int progress);

    void onSourceSet(String audioUrl);

    void onAdapterReady(MusicAdapter selectedAdapter);

    void onStart();
}
