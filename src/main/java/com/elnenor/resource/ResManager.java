package com.elnenor.resource;

import android.content.Context;

import androidx.annotation.Nullable;

/** Finds a filter by id for the editors (the stored filters of ThemeFilterResMgr). */
public final class ResManager {
    private static final ResManager sInstance = new ResManager();

    public static ResManager getInstance() {
        return sInstance;
    }

    @Nullable
    public FilterRes2 getFilterRes(Context context, int id) {
        return ThemeFilterResMgr.getInstance().getResById(context, id);
    }

    @Nullable
    public FilterRes2 getRes(Context context, int id) {
        return getFilterRes(context, id);
    }
}
