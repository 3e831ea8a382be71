/*
 * Fetches content center data from the server on a ThreadPoolManager2 thread and returns results
 * through callbacks. requestDetail checks the network and posts the item id as JSON to the detail
 * URL from AppConfig. It turns the reply into a flat map via parseDetailResponse and
 * parseButtonConfig and delivers it on the given handler or the main looper. requestList sends
 * page, page size and type and hands back the raw JSON string, either on the given handler or
 * directly on the worker thread. Neither method returns a value; every outcome arrives through its
 * callback.
 */
package com.elnenor.content.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.AppConfig;

import com.elnenor.content.ContentRequestCallback;
import com.elnenor.content.ContentResultCallback;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ServerJsonUtil;
import com.elnenor.utils.ThreadPoolManager2;
import com.elnenor.utils.TimeLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentCenterRequest
{
    /**
     * Returns null for an empty response, for any code other than 200, for a ret_code other than
     * 0, or when parsing throws before the map is built. When code is 200 and ret_code is 0 but a
     * required field is empty, it returns an empty map; otherwise it returns a filled one.
     */
    @Nullable
    private static HashMap<String, Object> parseDetailResponse(String response)
    {
        if (TextUtils.isEmpty(response))
        {
            return null;
        }
        HashMap<String, java.lang.Object> map = null;
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-integer code throws here, is caught below, and gives a null result.
            int code = (int) jsonObject.get("code");
            JSONObject data = jsonObject.optJSONObject("data");
            int retCode = data.optInt("ret_code");
            // Codes 201, 202 and 203 only log a message, and unknown codes do nothing; in all of
            // these cases the result stays null.
            switch (code)
            {
                case 202:
                    TimeLogger.logVerbose("MCContentRequest", "所请求的URL错误");
                    break;
                case 201:
                    TimeLogger.logVerbose("MCContentRequest", "所请求的数据不存在");
                    break;
                case 203:
                    TimeLogger.logVerbose("MCContentRequest", "请求数据超时");
                    break;
                case 200:
                    if (retCode == 0)
                    {
                        JSONObject obj = data.optJSONObject("ret_data");
                        String coverUrl = obj.optString("cover_url");
                        String title = obj.optString("title");
                        String content_url = obj.optString("content_url");
                        String share_url = obj.optString("share_url");
                        String id = obj.optString("id");
                        String button = obj.optString("button");

                        map = new HashMap<>();

                        // Cover, title, content URL, share URL and button must all be non-empty,
                        // but id is copied even when empty.
                        if (!TextUtils.isEmpty(coverUrl) &&
                            !TextUtils.isEmpty(title) &&
                            !TextUtils.isEmpty(content_url) &&
                            !TextUtils.isEmpty(share_url) &&
                            !TextUtils.isEmpty(button)) {
                            map.put("id", id);
                            map.put("title", title);
                            map.put("content_url", content_url);
                            map.put("share_url", share_url);
                            map.put("cover_url", coverUrl);
                            // Button entries are copied only when parseButtonConfig found them,
                            // which happens only when button parsed as JSON; the text is keyed
                            // "bottonText" in both maps.
                            HashMap<String, String> btnMap = parseButtonConfig(button);
                            if (btnMap.containsKey("show_button")) {
                                map.put("show_button", btnMap.get("show_button"));
                            }

                            if (btnMap.containsKey("bottonText")) {
                                map.put("bottonText", btnMap.get("bottonText"));
                            }

                            if (btnMap.containsKey("click_url")) {
                                map.put("click_url", btnMap.get("click_url"));
                            }
                        }
                    }
                    break;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return map;
    }

    @NonNull
    private static HashMap<String, String> parseButtonConfig(String buttonConfig) {
        String showButton = "0";
        String buttonText = "";
        String buttonUrl = "";

        HashMap<String, String> configMap = new HashMap<>();

        try {
            if (!TextUtils.isEmpty(buttonConfig)) {
                JSONObject object = new JSONObject(buttonConfig);
                showButton = object.optString("show_button", "0");
                buttonText = object.optString("text", "");
                buttonUrl = object.optString("click_url", "");

                configMap.put("show_button", showButton);
                configMap.put("bottonText", buttonText);
                configMap.put("click_url", buttonUrl);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return configMap;
    }

    /**
     * With no network, only networkInvalid is called and nothing is sent. Otherwise onPreRequest
     * runs on the caller's thread before the work is queued, and onSuccess later receives the map,
     * which is null for an empty or unusable reply.
     */
    public static void requestDetail(Context context, int id, Handler handler, ContentRequestCallback callback)
    {
        if (!NetworkUtils.CacheChecker.isNetworkAvailable(context))
        {
            if (null != callback)
            {
                callback.networkInvalid();
            }
            return;
        }

        if (null != callback)
        {
            callback.onPreRequest();
        }

        AppConfig config = null;
        // 获取配置信息
        config = config.getInstance(context);

        // 组装Json
        JSONObject params = new JSONObject();
        try
        {
            // If building the params fails, the error is printed and the request is still sent.
            params.put("id", id);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        final AppConfig finalConfig = config;
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                String url = finalConfig.getDetailUrl();
                String resultStr = ServerJsonUtil.postJsonSimple(url, finalConfig.getChannel(), finalConfig.getAppKey(), params);

                final HashMap<String, Object> map = parseDetailResponse(resultStr);
                // When no handler is given, a main-looper handler is made, so onSuccess then
                // always runs on the main thread.
                Handler harmonyHandler = (null != handler) ? handler : new Handler(Looper.getMainLooper());

                harmonyHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != callback)
                        {
                            callback.onSuccess(map);
                        }
                    }
                });
            }
        };
        ThreadPoolManager2.getInstance().execute(runnable);
    }

    /**
     * callback must not be null: it is called without a check, with null when there is no network
     * and with the raw reply string otherwise.
     */
    public static void requestList(Context context, boolean isSocial, int pageIndex, int pageSize, Handler handler, final ContentResultCallback<String> callback)
    {
        if (!NetworkUtils.CacheChecker.isNetworkAvailable(context))
        {
            callback.onResult(null);
            return;
        }

        AppConfig config = null;
        // 获取配置信息
        config = config.getInstance(context);

        // 组装Json
        JSONObject params = new JSONObject();
        try
        {
            params.put("page", pageIndex);
            params.put("page_size", pageSize);
            // type is 2 when isSocial is true and 1 otherwise.
            params.put("type", isSocial ? 2 : 1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        final AppConfig finalConfig = config;
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                String listUrl = finalConfig.getListUrl();
                final String json = ServerJsonUtil.getJsonSimple(listUrl, finalConfig.getChannel(), finalConfig.getAppKey(), params);
                // Unlike requestDetail, with no handler the callback runs on the pool thread, so a
                // caller that touches views must pass a main-thread handler.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onResult(json);
                        }
                    });
                }
                else
                {
                    callback.onResult(json);
                }
            }
        };
        ThreadPoolManager2.getInstance().execute(runnable);
    }
}
