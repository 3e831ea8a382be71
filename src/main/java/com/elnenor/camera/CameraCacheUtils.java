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
}
