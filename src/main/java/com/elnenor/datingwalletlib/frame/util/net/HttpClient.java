/*
 * Sends every wallet request through a single, lazily created OkHttpClient with 15-second connect
 * and read timeouts. Each public request method builds an OkHttp Request and hands it to enqueue,
 * which runs the call asynchronously. OkHttp's worker thread reads the body, checks the status and
 * parses the result. Both the parsed result and any failure are delivered by posting to the
 * main-thread Handler, through onSuccess or through fail.
 */
package com.elnenor.datingwalletlib.frame.util.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.config.BackendConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The wallet's one HTTP client. URLs go through BackendConfig.url, so no run reaches a fixed
 * host. JSON bodies: post/postJson/requestWithJson; form bodies: postForm/request/requestWithParams;
 * query strings: get/getWithParams. Answers are parsed into the callback's type on the main thread.
 * The request methods declare IOException, as their callers expect; failures arrive in onError.
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built client to
     * other threads.
     */
    private static volatile HttpClient instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClient getInstance() {
        // Checked twice: the outer test skips locking once the client exists, and the inner one
        // stops two racing threads from each building a client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) instance = new HttpClient();
            }
        }
        return instance;
    }

    /**
     * The shared OkHttpClient; calls made with it directly skip BackendConfig.url and the
     * main-thread callback handling.
     */
    public OkHttpClient getClient() {
        return client;
    }

    public <T> void postJson(String url, String json, JsonCallback<T> callback) throws IOException {
        // A null json is sent as an empty body rather than failing.
        enqueue(new Request.Builder().url(BackendConfig.url(url)).post(RequestBody.create(JSON, json == null ? "" : json)).build(), callback);
    }

    public <T> void post(String url, String json, JsonCallback<T> callback) throws IOException {
        postJson(url, json, callback);
    }

    public <T> void post(String url, Map<String, ?> params, JsonCallback<T> callback) throws IOException {
        postForm(url, params, callback);
    }

    public <T> void requestWithJson(String url, String json, JsonCallback<T> callback) throws IOException {
        postJson(url, json, callback);
    }

    public <T> void postForm(String url, Map<String, ?> params, JsonCallback<T> callback) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // String.valueOf sends a null value as the text null.
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        enqueue(new Request.Builder().url(BackendConfig.url(url)).post(form.build()).build(), callback);
    }

    public <T> void request(String url, Map<String, ?> params, JsonCallback<T> callback) throws IOException {
        postForm(url, params, callback);
    }

    public <T> void requestWithParams(String url, Map<String, ?> params, JsonCallback<T> callback) throws IOException {
        postForm(url, params, callback);
    }

    public <T> void get(String url, Map<String, ?> params, JsonCallback<T> callback) throws IOException {
        HttpUrl parsed = HttpUrl.parse(BackendConfig.url(url));
        // A URL that cannot be parsed fails on the main thread without any network call.
        if (parsed == null) {
            fail(null, new IOException("bad url " + url), callback);
            return;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        enqueue(new Request.Builder().url(b.build()).get().build(), callback);
    }

    public <T> void getWithParams(String url, Map<String, ?> params, JsonCallback<T> callback) throws IOException {
        get(url, params, callback);
    }

    private <T> void enqueue(Request request, final JsonCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once and closes it. It is read before the status
                // check so that the error text can include it.
                String body = response.body() != null ? response.body().string() : "";
                // Any non-2xx status, e.g. 500, becomes an IOException carrying the code and the
                // body.
                if (!response.isSuccessful()) {
                    fail(call, new IOException("HTTP " + response.code() + " " + body), callback);
                    return;
                }
                final T result;
                try {
                    Type type = callback.resultType();
                    // resultType is String.class when the callback's class gives no type argument;
                    // that returns the raw body. Otherwise Gson parses the body, and an empty body
                    // yields null for onSuccess.
                    result = type == String.class ? (T) body : (T) gson.fromJson(body, type);
                } catch (Exception e) {
                    // Malformed JSON is reported through onError rather than thrown on the worker
                    // thread.
                    fail(call, new IOException("bad answer: " + e.getMessage(), e), callback);
                    return;
                }
                // Parsing stays on the worker thread; only the delivery is posted, so onSuccess
                // may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private <T> void fail(final Call call, final IOException e, final JsonCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
