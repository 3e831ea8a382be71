/*
 * Theme of music resources that, once the base class has handled a finished download, writes
 * itself to the theme cache.
 */
package com.elnenor.resource;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.cache.ThemeCacheUtils;

public class ThemeMusicRes extends BaseThemeRes<MusicRes2> {
    private static final long serialVersionUID = -7844337895498687989L;

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem t, boolean isNet) {
        super.OnDownloadComplete(t, isNet);
        ThemeCacheUtils.saveRes(this);
    }
}
