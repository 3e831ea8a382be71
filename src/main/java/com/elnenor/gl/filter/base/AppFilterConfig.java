/*
 * Holds a single process-wide Context for loading filter resources; the first non-null init sets
 * it, and later calls leave it.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;

/**
 * 滤镜共用设置：应用上下文(读素材用)，第一次建滤镜时设置
 */
public final class AppFilterConfig {

    private static Context appContext;

    private AppFilterConfig() {
    }

    public static void init(Context context) {
        if (appContext == null && context != null) {
            // The application context is kept when there is one, so no Activity is held for the
            // life of the process.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
