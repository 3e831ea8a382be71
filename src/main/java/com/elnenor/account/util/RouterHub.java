/*
 * Keeps a static registry of RouteHandler instances keyed by module name, plus a current module
 * that picks among them. launch records the module, points the shared UrlActionHandler at
 * defaultRouter and hands the scheme URL to UrlSchemeHandler.handleUrl. Each defaultRouter method
 * looks up the current module's handler at the moment it is called and forwards to it. It does
 * nothing when no handler matches. Because the lookup is late, a later setCurrentModule, register
 * or unregister changes where subsequent callbacks go.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public class RouterHub {
    private static final HashMap<String, RouteHandler> routers = new HashMap<>();
    /**
     * An empty name means no module is selected, and currentRouter then returns null even when
     * handlers are registered.
     */
    private static String currentModule = "";

    /**
     * One instance is shared by every launch, and each launch resets its router to defaultRouter.
     */
    private static final UrlActionHandler urlActionHandler = new UrlActionHandler();

    private static final RouteHandler defaultRouter = new RouteHandler() {

        @Override
        public void openUrl(Context context, @Nullable String schemeUrl, @Nullable HashMap<String, Object> paramsMap) {
            RouteHandler router = currentRouter();
            if (null != router) {
                router.openUrl(context, schemeUrl, paramsMap);
            }
        }

        @Override
        public void openWithParams(Context context, @Nullable String... args) {
            RouteHandler router = currentRouter();
            if (null != router) {
                router.openWithParams(context, args);
            }
        }

        @Override
        public void openPage(Context context, int type, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> paramsMap, @Nullable String... args) {
            RouteHandler router = currentRouter();
            if (null != router) {
                router.openPage(context, type, site, paramsMap, args);
            }
        }

        @Override
        public void openWebPage(Context context, @Nullable String webUrl, @Nullable HashMap<String, Object> params) {
            RouteHandler router = currentRouter();
            if (null != router) {
                router.openWebPage(context, webUrl, params);
            }
        }
    };

    /**
     * The module is set before handleUrl, so callbacks from this handling resolve to the module
     * current when they arrive.
     */
    public static void launch(Context context, String module, String schemeUrl, Object... args) {
        currentModule = module;
        urlActionHandler.setRouter(defaultRouter);
        UrlSchemeHandler.handleUrl(context, schemeUrl, urlActionHandler, args);
    }

    public static void setCurrentModule(String module) {
        currentModule = module;
    }

    /**
     * Registering the same module name again replaces the earlier handler.
     */
    public static void register(String module, RouteHandler router) {
        synchronized (routers) {
            routers.put(module, router);
        }
    }

    @Nullable
    private static RouteHandler currentRouter() {
        // Returns null for an empty registry, a null or empty module name, or a name with no
        // registered handler.
        if (!routers.isEmpty() && !TextUtils.isEmpty(currentModule)) {
            return routers.get(currentModule);
        }
        return null;
    }

    public static void unregister(String module) {
        synchronized (routers) {
            routers.remove(module);
        }
    }
}
