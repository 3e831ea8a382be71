/*
 * Builds unexecuted OkHttp Calls for JSON POSTs and multipart uploads to BackendConfig-resolved
 * URLs, leaving execution, threading and response parsing to the caller. It keeps its own lazily
 * created singleton client with the same timeouts and logging rule as HttpRequest, but adds no
 * language headers.
 */
package com.elnenor.beautyaccount;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpRequestSync {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static HttpRequestSync instance;
    private OkHttpClient client;
    private static final MediaType mediaTypeJson = MediaType.parse("application/json; charset=utf-8");

    public static HttpRequestSync getInstance() {
        if (instance == null) {
            synchronized (HttpRequestSync.class) {
                if (instance == null) {
                    instance = new HttpRequestSync();
                }
            }
        }
        return instance;
    }

    private HttpRequestSync() {
        // As in HttpRequest, the logging flags are read once here, so they must be set before the
        // first getInstance.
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

    /**
     * The caller must execute or enqueue the returned Call and close the Response. Unlike the
     * asynchronous postRequest, an empty parameter is not rejected here.
     */
    public Call postRequest(final String Url, String parameter) {
        RequestBody body = RequestBody.create(mediaTypeJson, parameter);
        Request request = new Request.Builder()
                .url(app.config.BackendConfig.url(Url))
                .post(body)
                .build();
        return client.newCall(request);
    }

    public Call uploadPic(final String Url, MultipartBody requestBody) {
        Request request = new Request.Builder()
                .url(app.config.BackendConfig.url(Url))
                .post(requestBody)
                .build();
        return client.newCall(request);
    }

}
