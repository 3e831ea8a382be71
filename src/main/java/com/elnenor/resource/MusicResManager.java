package com.elnenor.resource;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elnenor.resource.cache.DownloadCacheUtils;
import com.elnenor.resource.cache.ThemeCacheUtils;

/** Finds a downloaded music and its theme by id. */
public final class MusicResManager {
    private static final MusicResManager sInstance = new MusicResManager();

    public static MusicResManager getInstance() {
        return sInstance;
    }

    @Nullable
    public MusicRes2 getMusicRes(Context context, int id) {
        AbsBaseRes res = DownloadCacheUtils.getRes(ResType.MUSIC.GetValue(), id);
        return res instanceof MusicRes2 ? (MusicRes2) res : null;
    }

    @Nullable
    public ThemeMusicRes getThemeMusicRes(Context context, int themeId) {
        return ThemeCacheUtils.getRes(ThemeMusicRes.class, themeId);
    }
}
