/*
 * One shared instance finds a downloaded teach line by reading it back from the on-device
 * teach-line cache.
 */
package com.elnenor.resource;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elnenor.resource.cache.TeachLineCacheUtils;

/** Finds a downloaded teach line (video script) by id. */
public final class TeachLineResManager {
    private static final TeachLineResManager sInstance = new TeachLineResManager();

    public static TeachLineResManager getInstance() {
        return sInstance;
    }

    @Nullable
    public TeachLineRes2 getTeachLineRes(Context context, int id) {
        // The context is unused; the result is null when nothing was saved under this id.
        return TeachLineCacheUtils.getRes(id);
    }
}
