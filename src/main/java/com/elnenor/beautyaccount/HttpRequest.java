/*
 * Sends JSON POST requests and multipart uploads through one shared OkHttp client, and reports
 * results to a CallbackListener on the thread whose Looper backs mainHandler. Each request gets
 * language headers and is enqueued asynchronously. Its Callback reads the body on an OkHttp
 * thread, and handleResponse then posts to the handler and parses the envelope. For code 200 the
 * listener receives either the whole envelope or its data object, with mobile decrypted for
 * certain endpoints. Transport errors, unreadable or empty bodies and parse exceptions all become
 * failure with errorCodeFail, while any other server code is passed through with the server
 * message.
 */
package com.elnenor.beautyaccount;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 通用HTTP请求，封装成了单例
 */
public class HttpRequest {
    /**
     * Every request goes through this one client, so OkHttp's connection pool and dispatcher
     * threads are shared by all of them.
     */
    private OkHttpClient client;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance,
     * which creates this object. All listener callbacks run on that thread, so the first call must
     * come from the main thread. A thread without a Looper makes the constructor throw.
     */
    private final Handler mainHandler = new Handler();
    private static final MediaType mediaTypeJson = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_IMG = MediaType.parse("image/*");

    /**
     * Marks failures detected on the client side, so they can be told apart from the server codes
     * that handleResponse passes through unchanged.
     */
    public static final int errorCodeFail = -2;  //网络异常错误码

    private HttpRequest() {
        // The log level is fixed here from the LoginConstant flags, so setDebugModel or
        // setLogEnable only take effect if called before the first getInstance. BODY logs full
        // request and response bodies.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)  //连接超时
                .readTimeout(30, TimeUnit.SECONDS)     //读超时
                .writeTimeout(30, TimeUnit.SECONDS)    //写超时
                //添加日志拦截器，用于拦截请求和响应
                .addInterceptor(new HttpLoggingInterceptor().setLevel(
                        LoginConstant.isDebug || LoginConstant.isLogEnabled ?
                                HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
    }

    //在RequestBuilder中添加语言头. 为兼容老的语言头X-Accept-Language 也添加一份
    private Request.Builder addLanguageHeaders(Request.Builder builder) {
        // A null builder is returned as is, and no headers are added.
        if (builder == null) {
            return builder;
        }

        String language = "";
        // Maps CN to zh-CN, EN to en-US and ZH_TW to zh-TW. Any other value takes the default
        // branch and returns without adding headers, leaving the server's default language.
        switch (LoginConstant.language) {
            case LoginConstant.LanguageMode.CN:
                language = "zh-CN";
                break;
            case LoginConstant.LanguageMode.EN:
                language = "en-US";
                break;
            case LoginConstant.LanguageMode.ZH_TW:
                language = "zh-TW";
                break;
            default:
                return builder;
        }
        builder.addHeader("Accept-Language", language);
        builder.addHeader("X-Accept-Language", language);   // 为兼容老的语言头X-Accept-Language 也添加一份

        return builder;
    }

    //返回的手机号为加密的，这里进行解密处理。
    private JSONObject decryptMobile(JSONObject data) {
        // Only a present, non-empty mobile value is touched. A null data or a missing or empty
        // mobile returns the input unchanged.
        if (data != null && data.containsKey("mobile") && !TextUtils.isEmpty(data.getString("mobile"))) {
            String mobile = data.getString("mobile");
            mobile = AES.Decrypt(mobile, "YOUR_AES_KEY_16B");
            // The decrypted value overwrites the encrypted one under the same key, so the passed
            // object itself is changed and returned.
            data.put("mobile", mobile);
        }
        return data;
    }

    //用于失败回调时post到主线程中
    private void postFailure(final CallbackListener listener, final String msg, final String tag) {
        if (listener == null) {
            return;
        }
        // OkHttp calls back on its own threads, so failures are re-posted here to reach the
        // listener on the handler's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.failure(errorCodeFail, msg, tag);
            }
        });
    }

    /**
     * @param responseBody 收到的消息
     * @param listener     成功失败的回调
     * @param tag          记录是啥请求
     * @param url          这次请求的url地址，用于判断是否取 data 及是否解密手机号
     */
    private void handleResponse(final String responseBody, final CallbackListener listener, final String tag, final String url) {
        // With no listener the response is dropped without being parsed.
        if (listener == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject json = JSON.parseObject(responseBody);
                        // A missing code makes getInteger return null, and unboxing it throws.
                        // That exception, like a body that is not a JSON object, ends in the
                        // generic failure below.
                        int code = json.getInteger("code");
                        // The message prefers msg, falls back to error, and otherwise stays empty.
                        // It is only used on the non-200 path.
                        String msg = "";
                        //获取提示语
                        if (json.containsKey("msg"))
                            msg = json.getString("msg");
                        else if (json.containsKey("error"))
                            msg = json.getString("error");

                        if (code == 200) {
                            // Starts as the whole envelope, so listeners for the excluded
                            // endpoints receive code and msg along with the other top-level
                            // fields.
                            JSONObject data = json;
                            //存在data并且不是排除的接口才取 data
                            if (!TextUtils.equals(url, LoginConstant.USER_LOGIN_ACTION) && !TextUtils.equals(url, LoginConstant.CHECK_MOBILE_IS_EXISTS)
                                    && !TextUtils.equals(url, LoginConstant.VERIFY_PASSWORD) && !TextUtils.equals(url, LoginConstant.CHANGE_BIND_PHONE)
                                    && !TextUtils.equals(url, LoginConstant.CHECK_DEFAULT_USER)) {
                                // When data is absent or null, the full envelope is delivered even
                                // for endpoints that are not excluded.
                                if (json.getJSONObject("data") != null) {
                                    data = json.getJSONObject("data");

                                    // The comparison uses the Url exactly as the caller gave it to
                                    // postRequest. Uploads pass null, so their data is never
                                    // decrypted once build has filled these constants.
                                    if (TextUtils.equals(url, LoginConstant.GET_USER_INFO_URL) || TextUtils.equals(url, LoginConstant.DO_POCO_LOGIN)
                                            || TextUtils.equals(url, LoginConstant.THIRD_LOGIN_CHINAMOBILE_GET_PHONE) || TextUtils.equals(url, LoginConstant.YIXUN_GET_PHONE)
                                            || TextUtils.equals(url, LoginConstant.THIRD_LOGIN_URL)) {
                                        data = decryptMobile(data);
                                    }
                                }
                            }
                            // Because listener.success runs inside this try, an exception thrown
                            // from it is caught below and also triggers listener.failure.
                            listener.success(data, tag);
                        } else {
                            listener.failure(code, msg, tag);
                        }
                    } catch (Exception e) {
                        listener.failure(errorCodeFail, "网络异常，请检查网络后重试", tag);
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        listener.failure(errorCodeFail, "网络异常，请检查网络后重试", tag);
                        throwable.printStackTrace();
                    }
                } else {
                    // Covers both a null and an empty body, for example a response with no
                    // content.
                    listener.failure(errorCodeFail, "网络异常，请检查网络后重试", tag);
                }
            }
        });
    }

    //静态内部类单例模式，用于延时加载
    private static class HttpRequestHolder {
        /**
         * The holder class is initialized on the first getInstance call. JVM class initialization
         * makes that creation lazy and happen exactly once across threads.
         */
        private static final HttpRequest instance = new HttpRequest();
    }

    public static HttpRequest getInstance() {
        return HttpRequestHolder.instance;
    }


    public void postRequest(final String Url, String parameter, final CallbackListener listener, final String tag) {
        // A null or empty parameter is rejected without sending anything, and the failure is still
        // posted, not called inline.
        if (TextUtils.isEmpty(parameter)) {
            postFailure(listener, "参数错误，请检查后重试", tag);
        } else {
            RequestBody body = RequestBody.create(mediaTypeJson, parameter);
            Request.Builder builder = new Request.Builder()
                    .url(app.config.BackendConfig.url(Url))
                    .post(body);
            addLanguageHeaders(builder);
            Request request = builder.build();
            // The unresolved Url is handed to the callback so that handleResponse can match it
            // against the endpoint constants.
            client.newCall(request).enqueue(responseCallback(listener, tag, Url));
        }
    }

    public void uploadPic(final String Url, MultipartBody requestBody, final CallbackListener listener, final String tag) {
        Request.Builder builder = new Request.Builder()
                .url(app.config.BackendConfig.url(Url))
                .post(requestBody);
        addLanguageHeaders(builder);
        Request request = builder.build();
        // A null url means the data object is still unwrapped when present, but mobile is never
        // decrypted for uploads.
        client.newCall(request).enqueue(responseCallback(listener, tag, null));
    }

    private Callback responseCallback(final CallbackListener listener, final String tag, final String url) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts, connection errors and cancellation all arrive here and share one
                // message.
                postFailure(listener, "网络异常，请检查网络后重试", tag);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try {
                    // The HTTP status is not checked, so any response with a readable body goes to
                    // handleResponse, which relies only on the code field inside it. string()
                    // reads the whole body and closes it.
                    json = response.body().string();
                } catch (IOException e) {
                    postFailure(listener, "网络异常，请检查网络后重试", tag);
                    return;
                }
                handleResponse(json, listener, tag, url);
            }
        };
    }

}
