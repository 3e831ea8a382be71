/*
 * Turns app link strings into scheme, host and raw query parts and sends them to a
 * UrlActionCallback. Strings starting with http go straight to openUrl. Under the camera21 scheme,
 * host page opens a page by its open parameter. Host openapp opens one of two encoded urls
 * depending on whether a package is installed. Scheme action_share passes the query parts to
 * onShare, and any other scheme or host does nothing. openActivity is a separate entry point that
 * opens a url directly.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.stats2.StatsUploader;

import cn.garmevio.tianutils.FileUtils2;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 解析并分发url跳转调用
 */

public class UrlSchemeHandler {
    /**
     * Query parts stay URL-encoded as they appeared in the link, split on '&' only.
     */
    public static class ParsedUri {
        public String   host;
        public String   scheme;
        public String[] queryParams;

        /**
         * Keeps only parts that split into exactly two pieces. a=1 is kept, while a=b=c and flag
         * are dropped, and so is a=, because split drops the trailing empty piece. A repeated key
         * keeps its last value.
         */
        public static HashMap<String, String> parseParams(String[] args) {
            final HashMap<String, String> params = new HashMap<>();
            if (args == null) {
                return params;
            }

            for (String s : args) {
                String[] param = s.split("=");
                if (param.length == 2) {
                    params.put(param[0], param[1]);
                }
            }
            return params;
        }

        /**
         * Rebuilt from the parsed map, so the order follows HashMap iteration rather than the
         * link, and malformed or repeated parts are gone. Returns null when no valid pair exists.
         */
        @Nullable
        public String[] toParamArray() {
            final HashMap<String, String> params = getParamMap();
            if (params == null || params.isEmpty()) {
                return null;
            }
            String[] paramsArray = new String[params.size()];
            int idx = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                final String key = param.getKey();
                if (key != null) {
                    String value = param.getValue();
                    if (value == null) {
                        value = "";
                    }
                    paramsArray[idx] = key + "=" + value;
                }
                idx++;
            }
            return paramsArray;
        }

        public HashMap<String, String> getParamMap() {
            return parseParams(queryParams);
        }

        public String getScheme() {
            return scheme;
        }

        /**
         * Exact, case-sensitive comparison; false when either side is empty. schemeMatches behaves
         * the same way.
         */
        public boolean hostMatches(String expected) {
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(expected)) {
                return false;
            }
            return host.equals(expected);
        }

        public boolean schemeMatches(String expected) {
            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(expected)) {
                return false;
            }
            return scheme.equals(expected);
        }
    }

    public interface UrlActionCallback {
        void openUrl(Context context, @Nullable String url, @Nullable HashMap<String, Object> params);

        void onShare(Context context, @Nullable String... platform);

        void openPage(Context context, int pageId, @Nullable String... params);
    }

    /**
     * Anything starting with http, https included, skips parsing. Any Throwable from parsing,
     * dispatch or the callback itself is caught and printed.
     */
    public static void handleUrl(Context context, String url, UrlActionCallback callback, Object... params) {
        if (url == null || callback == null) {
            return;
        }

        try {
            if (url.startsWith("http")) {
                callback.openUrl(context, url, null);
                return;
            }

            ParsedUri uri = parseUrl(url);
            dispatchUri(context, uri, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static ParsedUri parseUri(Uri uri) {
        ParsedUri parsed = null;
        if (uri != null) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();
            String[] params = null;
            // The encoded query keeps its %-escapes, which is why openapp URL-decodes its url
            // values later.
            final String queryParamString = uri.getEncodedQuery();
            if (queryParamString != null) {
                params = queryParamString.split("&");
            }

            parsed = new ParsedUri();
            parsed.host = host;
            parsed.scheme = scheme;
            parsed.queryParams = params;
        }
        return parsed;
    }

    @Nullable
    public static ParsedUri parseUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            final Uri uri = Uri.parse(str);
            return parseUri(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getIntParam(String[] params, String paramName) {
        return getIntParamOrDefault(params, paramName, 0);
    }

    /**
     * Returns defaultVal when the parameter is absent, empty or not a decimal int. For example,
     * open=5 gives 5 and open=x gives defaultVal.
     */
    public static int getIntParamOrDefault(String[] params, String paramName, int defaultVal) {
        int result = defaultVal;
        try {
            String param = getStringParam(params, paramName);
            if (!TextUtils.isEmpty(param)) {
                result = Integer.parseInt(param);
            }
        } catch (Throwable e) {

        }
        return result;
    }

    /**
     * Matches by prefix, so a lookup for open also takes openid=3 if that part comes first.
     * Returns the text between the first and second '='. A matching part with no '=', or a null
     * part, throws inside the try and leaves the result null.
     */
    public static String getStringParam(String[] params, String paramName) {
        String result = null;

        try {
            if (params != null) {
                for (String param : params) {
                    if (param.startsWith(paramName)) {
                        result = param.split("=")[1];
                        break;
                    }
                }
            }
        } catch (Throwable e) {

        }
        return result;
    }

    /**
     * newtask is true only for the String "true" exactly or the Boolean true; anything else opens
     * without it. If placeholder replacement throws, the url is used unchanged.
     */
    public static void openActivity(Context context, String url, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            url = StatsUploader.replacePlaceholders(context, url);
        } catch (Throwable e) {

        }

        boolean isNewTask = false;
        if (params != null) {
            final Object newTaskVal = params.get("newtask");
            if (newTaskVal instanceof String) {
                isNewTask = newTaskVal.equals("true") ? true : isNewTask;
            } else if (newTaskVal instanceof Boolean) {
                isNewTask = (boolean) newTaskVal;
            }
        }
        FileUtils2.openUrl(context, url, isNewTask);
    }

    public static void dispatchUri(Context context, ParsedUri uri, UrlActionCallback callback) {
        if (uri == null || callback == null) {
            return;
        }

        final String scheme = uri.getScheme();
        if (scheme == null) {
            return;
        }
        switch (scheme) {
            case "camera21":
                String host = uri.host;
                if (host == null) {
                    return;
                }

                host = host.toLowerCase(Locale.ENGLISH);
                switch (host) {
                    case "page":
                        // Only valid key=value parts are passed on, and with none openPage is not
                        // called. A missing or non-numeric open gives page id -1.
                        String[] params = uri.toParamArray();
                        if (params != null) {
                            int startPageId = getIntParamOrDefault(params, "open", -1);
                            callback.openPage(context, startPageId, params);
                        }
                        break;
                    // newtask is forwarded as a String. ourl is used when pkgname is installed,
                    // otherwise durl, each decoded as UTF-8. A missing url parameter makes decode
                    // throw, and the catch then means openUrl is never called.
                    case "openapp":
                        try {
                            HashMap<String, String> paramMap = uri.getParamMap();
                            String pendingPackName = paramMap.get("pkgname");
                            String pendingNewTask = paramMap.get("newtask");
                            String urlOpen = null;
                            HashMap<String, Object> urlParam = new HashMap<>();
                            if (pendingNewTask != null) {
                                urlParam.put("newtask", pendingNewTask);
                            }
                            if (FileUtils2.isAppInstalled(context, pendingPackName)) {
                                urlOpen = URLDecoder.decode(paramMap.get("ourl"), "UTF-8");
                                urlParam.put("url", urlOpen);
                            } else {
                                urlOpen = URLDecoder.decode(paramMap.get("durl"), "UTF-8");
                                urlParam.put("url", urlOpen);
                            }
                            callback.openUrl(context, urlOpen, urlParam);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case "action_share":
                // The parts are passed raw, still encoded, and are null when the link has no
                // query.
                callback.onShare(context, uri.queryParams);
                break;
        }
    }
}
