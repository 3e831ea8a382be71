package com.elnenor.camera;

import com.elnenor.statistics.MyBeautyStat;

/**
 * What the camera keeps for the pages after it: the statistics gathered for the picture (true)
 * or the video (false) being made.
 */
public class CameraCacheUtils {
    private static MyBeautyStat.StatParams photoStatParams;
    private static MyBeautyStat.StatParams videoStatParams;

    public static MyBeautyStat.StatParams getStatParams(boolean photo) {
        if (photo) {
            if (photoStatParams == null) {
                photoStatParams = new MyBeautyStat.StatParams();
            }
            return photoStatParams;
        }
        if (videoStatParams == null) {
            videoStatParams = new MyBeautyStat.VideoStatParams();
        }
        return videoStatParams;
    }

    public static void clearStatParams(boolean photo) {
        if (photo) {
            photoStatParams = null;
        } else {
            videoStatParams = null;
        }
    }

    public static void clear() {
        photoStatParams = null;
        videoStatParams = null;
    }

    private static MyBeautyStat.CameraStatInfo cacheInfo;
    private static MyBeautyStat.CameraStatInfo currentInfo;

    /**
     * The camera settings (beauty, shape, filter and makeup levels) kept while a campaign entry is
     * published: current false gives the saved copy, true the settings in use.
     */
    public static MyBeautyStat.CameraStatInfo getCacheInfo(boolean current) {
        return current ? currentInfo : cacheInfo;
    }

    /** Puts the saved copy in use; keep false drops the saved copy. */
    public static void restoreCacheInfo(boolean keep) {
        currentInfo = cacheInfo;
        if (!keep) {
            cacheInfo = null;
        }
    }

    public static void setCacheInfo(MyBeautyStat.CameraStatInfo info) {
        cacheInfo = info;
    }

    public static void clearCache() {
        cacheInfo = null;
    }
}
