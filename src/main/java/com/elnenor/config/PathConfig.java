/*
 * Builds a fixed set of absolute folder paths once, in a lazily created singleton, and hands them
 * out as public final strings. The base is the app's external files folder, or the internal files
 * folder when that gives null. Everything but the cache path sits under base/appdata, and most
 * resource folders sit under base/appdata/resource. The constructor only composes strings and
 * calls no mkdirs for any of these paths, so a caller must create a folder before writing into it.
 */
package com.elnenor.config;

import android.content.Context;

import com.elnenor.framework.MyApplication;

import java.io.File;

/**
 * Folders of the downloadable resources (themes, filters, light effects, music, teach lines ...),
 * all under the app's own files folder.
 */
public final class PathConfig {
    /**
     * Created on the first getInstance call and reused afterwards. Nothing resets it, so the paths
     * keep the storage state seen at that first call.
     */
    private static PathConfig sInstance;

    public final String ROOT_PATH;
    public final String RESOURCE_TEMP_PATH;
    public final String RESOURCE_THEME_PATH;
    public final String RESOURCE_LIGHT_EFFECT_PATH;
    public final String BANNER_PATH;
    public final String RESOURCE_FONT_PATH;
    public final String BUSINESS_PATH;
    public final String RESOURCE_FILTER_PATH;
    public final String OTHER_PATH;
    public final String RESOURCE_TEACH_LINE_PATH;
    public final String RESOURCE_MUSIC;
    public final String ACTIVITY_DETAIL_CACHE_PATH;
    public final String SHAPE_DATA_PATH;
    public final String CACHE_PATH;

    private PathConfig(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to internal storage below.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // With a base of /data/x/files, ROOT_PATH becomes /data/x/files/appdata and the theme
        // folder /data/x/files/appdata/resource/theme.
        ROOT_PATH = base.getAbsolutePath() + File.separator + "appdata";
        String res = ROOT_PATH + File.separator + "resource";
        RESOURCE_TEMP_PATH = res + File.separator + ".temp";
        RESOURCE_THEME_PATH = res + File.separator + "theme";
        RESOURCE_LIGHT_EFFECT_PATH = res + File.separator + "light_effect";
        BANNER_PATH = res + File.separator + "banner";
        RESOURCE_FONT_PATH = res + File.separator + "font";
        BUSINESS_PATH = res + File.separator + "business";
        RESOURCE_FILTER_PATH = res + File.separator + "filter";
        OTHER_PATH = res + File.separator + "other";
        RESOURCE_TEACH_LINE_PATH = res + File.separator + "teach_line";
        RESOURCE_MUSIC = res + File.separator + "music";
        // Unlike its neighbours, this folder sits directly under ROOT_PATH rather than under
        // resource.
        ACTIVITY_DETAIL_CACHE_PATH = ROOT_PATH + File.separator + "activity_cache";
        SHAPE_DATA_PATH = res + File.separator + "shape";
        // Taken from getCacheDir, so it does not depend on which base was chosen above.
        CACHE_PATH = context.getCacheDir().getAbsolutePath();
    }

    /**
     * synchronized so that two threads arriving first cannot build two instances. Uses
     * MyApplication.getInstance() as the Context.
     */
    public static synchronized PathConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PathConfig(MyApplication.getInstance());
        }
        return sInstance;
    }

    public static String getCachePath() {
        return getInstance().CACHE_PATH;
    }
}
