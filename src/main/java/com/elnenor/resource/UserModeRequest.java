/*
 * Wraps an AppUserMode in a CacheQuery built with null, so refreshResources can pass the mode to
 * ThemeFilterResMgr.refreshByMode.
 */
package com.elnenor.resource;

import androidx.annotation.NonNull;

import app.cache.CacheQuery;

import com.elnenor.setting.AppUserMode;

public class UserModeRequest extends CacheQuery {

    protected AppUserMode mode2;

    public UserModeRequest(@NonNull AppUserMode mode) {
        super(null);
        this.mode2 = mode;
    }

    @NonNull
    public AppUserMode getMode() {
        return mode2;
    }
}
