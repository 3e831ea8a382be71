/*
 * The four navigation operations shared by AccountRouter, RouterHub's default router and
 * UrlActionHandler's target: scheme URL, raw arguments, typed page with site and params, and web
 * page.
 */
package com.elnenor.account.util;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public interface RouteHandler {
    void openUrl(Context context, @Nullable String url, @Nullable HashMap<String, Object> params);

    void openWithParams(Context context, @Nullable String... args);

    void openPage(Context context, int type, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> params, @Nullable String... args);

    void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params);
}
