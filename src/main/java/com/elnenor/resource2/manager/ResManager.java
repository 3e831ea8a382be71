/*
 * Passes a user-mode change to five resource singletons in turn, on the caller's thread, so each
 * can switch to the lists of the new mode. The private constructor keeps the class static-only.
 */
package com.elnenor.resource2.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.resource2.cache.FilterLoader;
import com.elnenor.resource2.cache.MusicLoader;
import com.elnenor.resource2.cache.ThemeMusicLoader;
import com.elnenor.resource2.cache.ThemeTeachLineResManager;
import com.elnenor.setting.AppUserMode;

/** Switches every resource store to the lists of a user mode (female / male). */
public final class ResManager {

    private ResManager() {
    }

    public static void switchUserMode(@NonNull Context context, @NonNull AppUserMode mode) {
        // The filter themes are told first, then filters, music, music themes and teach lines. An
        // exception from one store stops the stores after it.
        ThemeFilterResMgr.getInstance().onUserModeChanged(mode);
        FilterLoader.getInstance().onUserModeChanged(mode);
        MusicLoader.getInstance().onUserModeChanged(mode);
        ThemeMusicLoader.getInstance().onUserModeChanged(mode);
        ThemeTeachLineResManager.getInstance().onUserModeChanged(mode);
    }
}
