/*
 * Adds download hooks to the readiness and position contract: supplying a downloader for an
 * adapter and index, reporting download start and byte progress, deciding whether to play, and
 * signalling errors.
 */
package com.elnenor.beautymusiclibs.j;

import androidx.annotation.Nullable;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.utils.MusicDownloader;

public interface InfoCallback extends PreparedListener {
    /**
     * May return null, so callers must handle having no downloader.
     */
    @Nullable
    MusicDownloader obtainTarget(MusicAdapter selectedAdapter, int index, PlaybackCallback listener);

    /**
     * 下载开始回调
     */
    void onDownloadStart(MusicAdapter selectedAdapter, String path);

    /**
     * 下载进度回调
     */
    void onDownloadProgress(MusicAdapter selectedAdapter, String path, long written, long len);

    /**
     * 是否应该播放
     */
    boolean shouldPlay(MusicAdapter selectedAdapter, int index);

    void onError();
}
