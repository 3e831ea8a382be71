/*
 * Saves and reloads themes through the shared object store, in a folder named after the theme's
 * class.
 */
package com.elnenor.resource.cache;

import androidx.annotation.Nullable;

import com.elnenor.resource.BaseThemeRes;

/** Remembers the themes (music, teach-line groups) whose files were downloaded, by class and id. */
public final class ThemeCacheUtils {

    private ThemeCacheUtils() {
    }

    private static String kind(Class<?> cls) {
        return "theme_" + cls.getSimpleName();
    }

    public static void saveRes(BaseThemeRes<?> res) {
        if (res != null) {
            ResObjectStore.save(kind(res.getClass()), res.m_id, res);
        }
    }

    /**
     * The folder comes from cls, so it must be the saved class itself: a ThemeFilterRes lands
     * under theme_ThemeFilterRes and is not found through BaseThemeRes.class.
     */
    @Nullable
    public static <T extends BaseThemeRes<?>> T getRes(Class<T> cls, int id) {
        Object obj = ResObjectStore.read(kind(cls), id);
        return cls.isInstance(obj) ? cls.cast(obj) : null;
    }
}
