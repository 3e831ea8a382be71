package com.elnenor.resource;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

/** Path and id checks of downloaded or built-in resources (music lists). */
public class ResourceFileUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A resource shipped in the app's assets rather than downloaded. */
    public static boolean isAssetPath(String path) {
        return path != null && path.startsWith(ASSET_PREFIX);
    }

    /** Position of id in ids, -1 when absent. */
    public static int indexOf(List<Integer> ids, int id) {
        if (ids == null) return -1;
        for (int i = 0; i < ids.size(); i++) {
            Integer v = ids.get(i);
            if (v != null && v == id) return i;
        }
        return -1;
    }
}
