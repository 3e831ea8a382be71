package com.elnenor.resource;

import android.content.Context;

import com.elnenor.config.PathConfig;
import com.elnenor.framework.MyApplication;

import cn.garmevio.tianutils.CommonUtils;

import java.io.File;

/**
 * The downloader of music and teach lines (video scripts): the same network download as
 * DownloadMgr, with the music folder, the teach-line ("prepare topic") folder and the cache of
 * the campaign lists.
 */
public class MusicDownloader extends DownloadMgr {
    private static MusicDownloader sInstance;

    public String musicPath;
    public String prepareTopic;
    public String specialCacheDir;

    public static synchronized MusicDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new MusicDownloader(MyApplication.getInstance());
        }
        return sInstance;
    }

    private MusicDownloader(Context context) {
        super(context);
    }

    @Override
    protected void InitData(Context context) {
        super.InitData(context);
        musicPath = MUSIC;
        prepareTopic = TEACH_LINE_PATH + File.separator + "prepare_topic";
        specialCacheDir = PathConfig.getInstance().ROOT_PATH + File.separator + "special_cache";
        CommonUtils.MakeFolder(prepareTopic);
        CommonUtils.MakeFolder(specialCacheDir);
    }
}
