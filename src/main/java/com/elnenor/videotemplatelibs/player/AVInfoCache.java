/*
 * Caches media probe results from AVUtils.avInfo in two static maps, one for quick probes and one
 * for full probes, each kept to at most 200 entries in least-recently-used order. Both lookups key
 * entries by path plus the file's last-modified time, so rewriting a file produces a new key while
 * the stale entry stays until it is evicted. getAvInfo returns a quick-probe entry for the same
 * key in preference to running a full probe, while getQuickAvInfo never consults the full cache.
 */
package com.elnenor.videotemplatelibs.player;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AVInfoCache {
    /**
     * The access-order flag makes iteration run from least to most recently read entry, so the
     * first entry from the iterator is the one to evict.
     */
    private final static Map<String, AVInfo> fullInfoCache = new LinkedHashMap<>(0, 0.75f, true);
    private final static Map<String, AVInfo> quickInfoCache = new LinkedHashMap<>(0, 0.75f, true);

    public static AVInfo getQuickAvInfo(String path) {
        // Null, empty or missing paths get a new uncached AVInfo, never null.
        if (path == null || "".equals(path)) {
            return new AVInfo();
        }
        File file = new File(path);
        if (!file.exists()) {
            return new AVInfo();
        }

        String key = path + "_" + file.lastModified();
        // The probe runs while this lock is held, so concurrent callers wait even when they ask
        // for other paths.
        synchronized (quickInfoCache) {
            AVInfo avInfo = quickInfoCache.get(key);
            if (avInfo != null) {
                return avInfo;
            } else {
                avInfo = new AVInfo();
                boolean success = AVUtils.avInfo(path, avInfo, true);
                // Failed probes are returned but not cached, so the next call for the same key
                // probes again.
                if (success) {
                    avInfo.success = true;
                    // Evicting before the put keeps the size at most 200: at 200 entries the
                    // oldest is removed, then the new one brings it back to 200.
                    if (quickInfoCache.size() >= 200) {
                        quickInfoCache.remove(quickInfoCache.entrySet().iterator().next().getKey());
                    }
                    quickInfoCache.put(key, avInfo);
                }
                return avInfo;
            }
        }
    }

    public static AVInfo getAvInfo(String path) {
        if (path == null || "".equals(path)) {
            return new AVInfo();
        }

        File file = new File(path);
        if (!file.exists()) {
            return new AVInfo();
        }

        String key = path + "_" + file.lastModified();
        // A quick result already cached for this key is returned without running a full probe.
        synchronized (quickInfoCache) {
            if (quickInfoCache.get(key) != null) {
                return quickInfoCache.get(key);
            }
        }

        synchronized (fullInfoCache) {
            AVInfo avInfo = fullInfoCache.get(key);
            if (avInfo != null) {
                return avInfo;
            } else {
                avInfo = new AVInfo();
                boolean success = AVUtils.avInfo(path, avInfo, false);
                if (success) {
                    avInfo.success = true;
                    if (fullInfoCache.size() >= 200) {
                        fullInfoCache.remove(fullInfoCache.entrySet().iterator().next().getKey());
                    }
                    fullInfoCache.put(key, avInfo);
                }
                return avInfo;
            }
        }
    }
}
