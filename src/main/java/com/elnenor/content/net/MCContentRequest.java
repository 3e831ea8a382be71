/*
 * Sends content-center requests to the server and hands the results back to callers. Each public
 * method returns early when offline, telling a non-null callback. Otherwise it builds a JSONObject
 * of parameters and queues a Runnable on the ThreadPoolUtil pool. That Runnable calls
 * ServerJsonUtil with the URL, app version and app name from AppInterface, then delivers the
 * result by posting to the given Handler or straight from the pool thread. GetContentCenterDetail
 * differs: it signals onPreRequest, parses the reply through parseContentDetail and parseButton
 * into a map, and always posts onSuccess to a Looper thread, the main one when no Handler is
 * given.
 */
package com.elnenor.content.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;

import com.elnenor.content.ContentRequestCallback;
import com.elnenor.content.RequestCallback;
import com.elnenor.system.AppInterface;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ServerJsonUtil;
import com.elnenor.utils.ThreadPoolUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中间人请求类，
 */

public class MCContentRequest
{
    /**
     * 内容中心:列表数
     *
     * @param context
     * @param page
     * @param pageSize
     * @param handler
     * @param callback
     */
    public static void getContentCenterInfo(final Context context, final int page, final int pageSize, final Handler handler, final RequestCallback<String> callback)
    {
        // When offline, the callback fires at once on the calling thread with null and no request
        // is queued. callback is not null-checked here, so it must be supplied.
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            callback.callback(null);
            return;
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        final JSONObject params = new JSONObject();
        // A JSONException is only printed, so the request still goes out with whatever parameters
        // were set.
        try
        {
            params.put("page", page);
            params.put("page_size", pageSize);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on a pool thread and sends a GET carrying page and page_size.
                final String result = ServerJsonUtil.get(appInterface.GetContentCenterList(), appInterface.GetAppVer(), appInterface.GetAppName(), params);
                // With a Handler the callback runs on that Handler's thread; without one it runs
                // on this pool thread.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.callback(result);
                        }
                    });
                }
                else
                {
                    callback.callback(result);
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * 请求文章是否有更新，更新的不是文章内容。
     *
     * @param context  上下文
     * @param handler  自己定义的handle，也可以传null，为null时回调在子线程
     * @param callback 请求回到得数据
     */
    public static void getIsUpdate(final Context context, final Handler handler, final RequestCallback<String> callback)
    {
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            callback.callback(null);
            return;
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        // No parameters are added, so an empty params object is sent.
        final JSONObject params = new JSONObject();
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Delivery follows the same rule as getContentCenterInfo: the Handler's thread if
                // one is given, otherwise the pool thread.
                final String result = ServerJsonUtil.get(appInterface.GetIsHasNewMessage(), appInterface.GetAppVer(), appInterface.GetAppName(), params);
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.callback(result);
                        }
                    });
                }
                else
                {
                    callback.callback(result);
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * 内容中心文章详情  json回来直接给界面。     另见 GetContentCenterDetail
     *
     * @param context
     * @param id
     * @param handler
     * @param callback
     */
    public static void getContentCenterDetail(final Context context, final int id, final Handler handler, final RequestCallback<String> callback)
    {
        // Unlike the two methods above, this one accepts a null callback. Every invocation is
        // guarded, so passing null just sends the request and drops the reply.
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            if (callback != null)
            {
                callback.callback(null);
            }
            return;
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        final JSONObject params = new JSONObject();
        try
        {
            params.put("id", id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The detail is fetched with POST, and the raw JSON string is passed on unparsed.
                final String result = ServerJsonUtil.post(appInterface.GetContentCenterDetail(), appInterface.GetAppVer(), appInterface.GetAppName(), params);
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.callback(result);
                            }
                        }
                    });
                }
                else
                {
                    if (callback != null)
                    {
                        callback.callback(result);
                    }
                }
            }
        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * 内容中心详情，结果解析成 map 后回调
     *
     * @param context  使用context用来得到appInterface。
     * @param id       详情文章 id
     * @param handler  回调所在的handler，为null时回调在主线程
     * @param callback 请求回来的数据
     */
    public static void GetContentCenterDetail(final Context context, final int id, final Handler handler, final ContentRequestCallback callback)
    {
        // Offline callers get networkInvalid instead of onSuccess, and onPreRequest is not called.
        if (!NetWorkUtils.isNetworkConnected(context))
        {
            if (callback != null)
            {
                callback.networkInvalid();
            }
            return;
        }
        if (callback != null)
        {
            // onPreRequest runs on the calling thread before the task is queued, so it always
            // comes before onSuccess.
            callback.onPreRequest();
        }
        final AppInterface appInterface = AppInterface.GetInstance(context);
        final JSONObject params = new JSONObject();
        try
        {
            params.put("id", id);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final String result = ServerJsonUtil.post(appInterface.GetContentCenterDetail(), appInterface.GetAppVer(), appInterface.GetAppName(), params);
                // Parsing happens on the pool thread. map is null when the reply is empty or
                // unparsable, or carries a code other than 200, so onSuccess must accept null.
                final HashMap<String, Object> map = parseContentDetail(result);
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onSuccess(map);
                            }
                        }
                    });
                }
                else
                {
                    // With no Handler given, a main-Looper Handler is created so onSuccess still
                    // runs on the main thread, unlike the raw-string methods.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onSuccess(map);
                            }
                        }
                    });
                }
            }


        };
        ThreadPoolUtil.getInstance().addTaskInMyThPool(runnable);
    }

    /**
     * parseContentDetail by JSOn
     *
     * @param json 服务器发回来的 json 数据。用来解析。
     * @return map
     */
    @Nullable
    private static HashMap<String, Object> parseContentDetail(String json)
    {
        // Null or empty input returns null without any JSON parsing.
        if (TextUtils.isEmpty(json))
        {
            return null;
        }
        HashMap<String, Object> map = null;
        try
        {
            // Any exception below is caught by the Throwable handler and leaves map null. That
            // includes a missing "data" or "ret_data" object, or a "code" that is not an Integer
            // for the cast.
            JSONObject jsonObject = new JSONObject(json);
            //code  分两种情况。，一种是  200  ，结果都是对的   还有一种   结果是错的   201,202,203
            int code = (int)jsonObject.get("code");
            //data
            JSONObject js = jsonObject.optJSONObject("data");
            // ret_code is read from inside "data", and it must be 0 together with code 200 before
            // any fields are read.
            int retCode = js.optInt("ret_code");
            switch (code)
            {
                case 200:
                    if (retCode == 0)
                    {
                        JSONObject ret_data = js.optJSONObject("ret_data");
                        String cover_url = ret_data.optString("cover_url");
                        String title = ret_data.optString("title");
                        String content_url = ret_data.optString("content_url");
                        String share_url = ret_data.optString("share_url");
                        String detail_id = ret_data.optString("id");
                        String button = ret_data.optString("button");
                        // The map is created before the field check. So a 200/0 reply with an
                        // empty or absent cover_url, title, content_url, share_url or button
                        // returns an empty map rather than null. id is copied but not required.
                        map = new HashMap<String, Object>();
                        if (!TextUtils.isEmpty(cover_url) &&
                                !TextUtils.isEmpty(title) &&
                                !TextUtils.isEmpty(content_url) &&
                                !TextUtils.isEmpty(share_url) &&
                                !TextUtils.isEmpty(button))
                        {
                            map.put("id", detail_id);
                            map.put("title", title);
                            map.put("content_url", content_url);
                            map.put("share_url", share_url);
                            map.put("cover_url", cover_url);
                            // parseButton yields either all three keys or none, so these checks
                            // copy all of them or skip all. For example, button
                            // {"show_button":"1","text":"Go","click_url":"u"} adds show_button
                            // "1", bottonText "Go" and click_url "u".
                            HashMap<String, String> bMap = parseButton(button);
                            if (bMap.containsKey("show_button"))
                            {
                                map.put("show_button", bMap.get("show_button"));
                            }
                            if (bMap.containsKey("bottonText"))
                            {
                                map.put("bottonText", bMap.get("bottonText"));
                            }
                            if (bMap.containsKey("click_url"))
                            {
                                map.put("click_url", bMap.get("click_url"));
                            }
                        }
                    }
                    break;
                // Codes 201 to 203 only log a message, and map stays null, as it does for any code
                // not listed.
                case 201:
                    LogUtils.d("MCContentRequest", "所请求的数据不存在");
                    break;
                case 202:
                    LogUtils.d("MCContentRequest", "所请求的URL错误");
                    break;
                case 203:
                    LogUtils.d("MCContentRequest", "请求数据超时");
                    break;
            }

        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 按钮结构展示数据
     *
     * @param json
     * @return
     */
    @NonNull
    private static HashMap<String, String> parseButton(String json)
    {
        // The result is never null: empty or malformed input yields an empty map, because the
        // exception is thrown before any put.
        HashMap<String, String> bMap = new HashMap<>();
        try
        {
            if (!TextUtils.isEmpty(json))
            {
                JSONObject jsonObject = new JSONObject(json);
                // Missing keys fall back to "0" for show_button and "" for the other two. The
                // server's "text" key is stored under bottonText.
                String show_button = jsonObject.optString("show_button", "0");
                String bottonText = jsonObject.optString("text", "");
                String click_url = jsonObject.optString("click_url", "");
                bMap.put("show_button", show_button);
                bMap.put("bottonText", bottonText);
                bMap.put("click_url", click_url);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return bMap;
    }
}
