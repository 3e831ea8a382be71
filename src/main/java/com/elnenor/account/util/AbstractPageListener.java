/*
 * Base class for route handlers. The lifecycle hooks, openWithParams and openUrl all do nothing,
 * so a subclass only has to supply openPage and openWebPage. It must override openUrl or
 * openWithParams as well for those calls to have any effect.
 */
package com.elnenor.account.util;

import android.content.Context;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public abstract class AbstractPageListener implements RouteHandler {
    public void onStart() {

    }

    public void onStop() {

    }

    public void onFinish() {

    }

    @Override
    public abstract void openPage(Context context, int pageId, @Nullable Class<? extends BaseSite> target, @Nullable HashMap<String, Object> params, @Nullable String... flags);

    @Override
    public void openWithParams(Context context, @Nullable String... flags) {

    }

    @Override
    public void openUrl(final Context context, final @Nullable String url, final @Nullable HashMap<String, Object> params) {

    }

    @Override
    public abstract void openWebPage(Context context, @Nullable String url, @Nullable HashMap<String, Object> params);
}
