package com.elnenor.resource;

import android.content.Context;

import com.elnenor.resource.cache.DownloadCacheUtils;

/** What happens once a music's full file is on the device: it is remembered as downloaded. */
public final class MusicResUtils {

    private MusicResUtils() {
    }

    public static void onResDownloaded(Context context, MusicRes2 res) {
        DownloadCacheUtils.saveRes(res);
    }
}
