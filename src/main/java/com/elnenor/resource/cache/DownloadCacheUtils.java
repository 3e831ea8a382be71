package com.elnenor.resource.cache;

import androidx.annotation.Nullable;

import com.elnenor.resource.AbsBaseRes;

/**
 * Remembers downloaded resources (music ...) by kind and id, so a later start finds them
 * without asking the server again.
 */
public final class DownloadCacheUtils {
    private static int sCompleted;

    private DownloadCacheUtils() {
    }

    private static String kind(int resType) {
        return "download_" + resType;
    }

    public static void saveRes(AbsBaseRes res) {
        if (res != null) {
            ResObjectStore.save(kind(res.m_resType), res.m_id, res);
        }
    }

    @Nullable
    public static AbsBaseRes getRes(int resType, int id) {
        Object obj = ResObjectStore.read(kind(resType), id);
        return obj instanceof AbsBaseRes ? (AbsBaseRes) obj : null;
    }

    /** Counts a finished download (the number of downloads of this run). */
    public static synchronized void onDownloadComplete() {
        sCompleted++;
    }

    public static synchronized int getCompletedCount() {
        return sCompleted;
    }

    /** A failed download leaves no record, so the item shows as not downloaded. */
    public static void onDownloadFailed(AbsBaseRes res) {
        if (res != null) {
            ResObjectStore.delete(kind(res.m_resType), res.m_id);
        }
    }
}
