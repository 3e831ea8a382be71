/*
 * Routes command URLs to one of several registered callbacks, chosen by a string key.
 * ExecuteCommand records the key, points the one shared CmdProtocol at a proxy, and hands the URL
 * to UrlSchemeHandler. Each proxy method looks up the callback for the current key at the moment
 * it runs, and forwards to it or does nothing. Screens register and unregister callbacks under
 * keys from CmdKey, and the map changes under a lock on the map itself.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.framework.BaseSite;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class CmdProtocolUtil {

    /**
     * Starts at KEY_UNSET and stays at the last key set by ExecuteCommand or SetCurrentCmdKey;
     * until a non-empty key is set, no callback is found.
     */
    private static String currentCmdKey = CmdKey.KEY_UNSET;

    /**
     * One callback per key; registering again under the same key replaces the earlier one.
     */
    private static final HashMap<String, ICmdProtocolCallback> callbacks = new HashMap<>();

    private static final CmdProtocol protocol = new CmdProtocol();

    /**
     * The target is resolved on every call rather than when the command starts, so changing the
     * key before a later call such as Release redirects that call.
     */
    private static final ICmdProtocolCallback proxyCallback = new ICmdProtocolCallback() {
        @Override
        public void Release() {
            final ICmdProtocolCallback cb = getCurrentCallback();
            if (cb != null) cb.Release();
        }

        @Override
        public void GoToShare(Context context, @Nullable String... string_params) {
            final ICmdProtocolCallback cb = getCurrentCallback();
            if (cb != null) cb.GoToShare(context, string_params);
        }

        @Override
        public void OpenPage(Context context, int cmd, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> params, @Nullable String... string_params) {
            final ICmdProtocolCallback cb = getCurrentCallback();
            if (cb != null) cb.OpenPage(context, cmd, site, params, string_params);
        }

        @Override
        public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
            final ICmdProtocolCallback cb = getCurrentCallback();
            if (cb != null) cb.OpenSystemWeb(context, url, params);
        }

        @Override
        public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
            final ICmdProtocolCallback cb = getCurrentCallback();
            if (cb != null) cb.OpenInnerWeb(context, url, params);
        }
    };

    @Nullable
    private static ICmdProtocolCallback getCurrentCallback() {
        // Returns null when nothing is registered, when the key is empty, or when the key has no
        // entry.
        if (!callbacks.isEmpty() && !TextUtils.isEmpty(currentCmdKey)) {
            return callbacks.get(currentCmdKey);
        }
        return null;
    }

    public static void ExecuteCommand(Context context, String key, String url, Object... obj) {
        // The key must be set before UrlSchemeHandler runs, because the proxy reads it during dispatch.
        // It stays set after this returns.
        currentCmdKey = key;
        protocol.setCB(proxyCallback);
        UrlSchemeHandler.handleUrl(context, url, protocol, obj);
    }

    /**
     * Changes which callback the proxy forwards to for any later call, without running a URL.
     */
    public static void SetCurrentCmdKey(String key) {
        currentCmdKey = key;
    }

    public static void addCmdProtocolCB(String key, ICmdProtocolCallback cb) {
        synchronized (callbacks) {
            callbacks.put(key, cb);
        }
    }

    public static void removeCmdProtocolCB(String key) {
        synchronized (callbacks) {
            callbacks.remove(key);
        }
    }

    /**
     * Matches by reference, not by equals. Only the first matching entry in hash order is removed,
     * so a callback registered under two keys keeps one of them. A null or empty matching key
     * removes nothing.
     */
    public static void removeCmdProtocolCB(ICmdProtocolCallback cb) {
        synchronized (callbacks) {
            String removeKey = null;
            for (Map.Entry<String, ICmdProtocolCallback> entry : callbacks.entrySet()) {
                if (entry != null && entry.getValue() == cb) {
                    removeKey = entry.getKey();
                    break;
                }
            }
            if (!TextUtils.isEmpty(removeKey))
                callbacks.remove(removeKey);
        }
    }

    /**
     * After this, every proxy call finds no callback and does nothing.
     */
    public static void removeAllProtocolCB() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /**
     * Keys that screens register their callbacks under and pass to ExecuteCommand.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CmdKey {
        String KEY_UNSET = "";
        //首页
        String KEY_CMD_HOME_PAGE = "cmd_home_page";
        //启动页广告
        String KEY_CMD_BOOT_AD_PAGE = "cmd_boot_ad_page";
        //全屏广告
        String KEY_CMD_FULL_SCREEN_AD_PAGE = "cmd_full_screen_ad_page";
        //编辑页
        String KEY_CMD_EDIT_PAGE = "cmd_edit_page";
        //内容详情页
        String KEY_CMD_CONTENT_DETIAL_PAGE = "cmd_content_detial_page";
        //预览大图
        String KEY_CMD_PREVIEW_PAGE = "cmd_preview_page";
    }

}
