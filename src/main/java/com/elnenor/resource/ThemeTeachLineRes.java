/*
 * Theme of video-script resources that saves itself to the theme cache after the base class
 * handles a finished download.
 */
package com.elnenor.resource;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.cache.ThemeCacheUtils;

/**
 * 视频剧本
 */
public class ThemeTeachLineRes extends BaseThemeRes<TeachLineRes2> {
    /**
     * Public flag, false at start and again after resetSendedShowTongji.
     */
    public boolean isSendedShowTongji = false;
    private static final long serialVersionUID = 6052621827013903640L;

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem t, boolean isNet) {
        super.OnDownloadComplete(t, isNet);
        ThemeCacheUtils.saveRes(this);
    }

    /**
     * 重置发送过的展示统计标志位
     */
    public void resetSendedShowTongji() {
        isSendedShowTongji = false;
    }
}
