package com.elnenor.beautymusiclibs.utils;

import android.content.Context;
import android.util.LruCache;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

/**
 * Clip arithmetic of the music cutter (all times in ms) and the wave cache. A clip is the
 * selected length, or the whole track when no length is selected or the track is shorter.
 */
public class MusicUtils {
    private static final LruCache<String, byte[]> waveCache = new LruCache<>(64);

    public static long getClipDuration(long selectDuration, long duration) {
        if (selectDuration <= 0) return duration;
        return duration > 0 ? Math.min(selectDuration, duration) : selectDuration;
    }

    /** A start that keeps the whole clip inside the track. */
    public static long getClipStart(long start, long clipDuration, long duration) {
        return clampStartTime(start, clipDuration, duration);
    }

    public static long clampStartTime(long start, long clipDuration, long total) {
        long max = Math.max(0, total - clipDuration);
        return Math.max(0, Math.min(start, max));
    }

    public static long calcStartPosition(long start, long selectDuration, long duration) {
        return clampStartTime(start, getClipDuration(selectDuration, duration), duration);
    }

    public static long calcEndSecond(long start, long selectDuration, long duration) {
        return Math.min(duration, start + getClipDuration(selectDuration, duration));
    }

    public static long calcEndTime(long start, long selectDuration, long duration) {
        return calcEndSecond(start, selectDuration, duration);
    }

    /** Length of the music's local file, 0 when it can't be read. */
    public static long readDuration(Context context, MusicAdapter music) {
        if (music == null || !AVUtils.isFileExist(music.getFilePath())) return 0;
        if (context != null) AVUtils.setAssetManager(context.getAssets());
        AVInfo info = new AVInfo();
        return AVUtils.avInfo(music.getFilePath(), info, false) ? info.duration : 0;
    }

    public static long getMusicDuration(Context context, MusicAdapter music) {
        long d = readDuration(context, music);
        return d > 0 ? d : (music != null ? music.getDuration() : 0);
    }

    public static void saveWave(String selectDuration, String id, byte[] wave) {
        writeWaveCache(selectDuration, id, wave);
    }

    public static void writeWaveCache(String selectDuration, String id, byte[] wave) {
        if (wave == null) return;
        waveCache.put(selectDuration + "_" + id, wave);
    }

    public static byte[] readWaveCache(String selectDuration, String id) {
        return waveCache.get(selectDuration + "_" + id);
    }
}
