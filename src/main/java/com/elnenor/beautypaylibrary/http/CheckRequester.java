/*
 * Sends signed verification requests for finished Alipay and WeChat payments to the backend and
 * turns the HTTP outcome into CheckCallback calls. Each public check builds a parameter map, signs
 * it with SignUtil, copies the same values plus the sign into a JSON body, picks the gateway or
 * account base URL by PayConfig.isTestEnv, appends a fixed path, and hands it to post2. post2
 * posts asynchronously on the shared OkHttp client, so callbacks arrive on an OkHttp background
 * thread rather than the main thread. The Alipay checks sign with signQueryString and the WeChat
 * checks with signParams, and the material and social variants differ only in the path segment.
 */
package com.elnenor.beautypaylibrary.http;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnenor.beautypaylibrary.PayConfig;
import com.elnenor.beautypaylibrary.callback.CheckCallback;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.beautypaylibrary.util.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRequester {
    /**
     * Content type of every request body; all four checks send JSON.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read by post2 when a call fails, to decide which failure callback is used.
     */
    private Context context;

    /**
     * Wraps the body in a POST to the backend URL resolved from url and enqueues it, so the caller
     * never blocks.
     */
    private void post2(JSONObject json, String url, final CheckCallback callback) {
        OkHttpClient client = HttpClientProvider.getClient();
        Call call = client.newCall(
                new Request.Builder()
                        .url(app.config.BackendConfig.url(url))
                        .post(RequestBody.create(jsonMediaType, json.toString()))
                        .build()
        );
        // enqueue runs the call on OkHttp's dispatcher, so every callback below runs on that
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport errors such as timeouts arrive here; NetworkUtils decides which of the
                // two failure callbacks receives them.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (callback != null) {
                        callback.onNetworkFailure(call, e);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(call, e);
                    }
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Only an HTTP 200 response is read; any other status goes to onNetworkFailure
                // with a null exception.
                if (response.code() == 200) {
                    try {
                        // string() reads and closes the body, so it can be read only once;
                        // onSuccess later receives a response whose body is already consumed.
                        String bodyStr = response.body().string();
                        Logger2.debug("BeautyPayHttpHelper", "onResponse: 二次验签结果 " + bodyStr);
                        JSONObject bodyJson = new JSONObject(bodyStr);
                        // the body carries its own result code; 200 means the check passed
                        int code = bodyJson.optInt("code");
                        // For example a body of {"code":200} gives onSuccess, while
                        // {"code":500,"error":"x"} logs both fields and gives onNetworkFailure; a
                        // missing code reads as 0 and also fails.
                        switch (code) {
                            case 200:
                                if (callback != null) {
                                    callback.onSuccess(call, response);
                                }
                                break;
                            default:
                                Logger2.error("check", "onResponse: 同步验签失败   >>>  error:" + bodyJson.optString("error"));
                                Logger2.error("check", "onResponse: 同步验签失败   >>>  code" + code);
                                if (callback != null) {
                                    callback.onNetworkFailure(call, null);
                                }
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger2.error("check", "onResponse: IOException" + e);
                        if (callback != null) {
                            callback.onNetworkFailure(call, e);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger2.error("check", "onResponse: JSONException" + e);
                        if (callback != null) {
                            callback.onNetworkFailure(call, e);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onNetworkFailure(call, null);
                    }
                }
            }
        });
    }

    /**
     * Checks an Alipay result: the four result fields plus timestamp and appChannel are signed,
     * and the body must carry exactly the signed values, so a field added to one must be added to
     * the other.
     */
    public void checkAlipay(String resultMemo, String resultStatus, String resultInfo, String paymentSystem, final CheckCallback checkCallback) {
        // One timestamp value feeds both the signed map and the body, so the backend can recompute
        // the same signature.
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", String.valueOf(timestamp));
        paramsMap.put("resultMemo", resultMemo);
        paramsMap.put("resultStatus", resultStatus);
        paramsMap.put("paymentSystem", paymentSystem);
        paramsMap.put("resultInfo", resultInfo);
        paramsMap.put("appChannel", PayConfig.sourceApp);
        String sign;

        // signQueryString sorts the keys, joins key=value pairs with &, URL-encodes the text and
        // HMACs it.
        sign = SignUtil.signQueryString(paramsMap);


        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", String.valueOf(timestamp));
            json.put("sign", sign);
            json.put("resultMemo", resultMemo);
            json.put("resultStatus", resultStatus);
            json.put("paymentSystem", paymentSystem);
            json.put("appChannel", PayConfig.sourceApp);
            json.put("resultInfo", resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.debug("BeautyPayHttpHelper", "postAsycSignCheck: req json 二次验签  " + json.toString());
        String url;
        // Test builds post to the gateway base URL and others to the account base; every check
        // makes the same choice.
        url = PayConfig.isTestEnv ? PayConfig.gatewayUrl : PayConfig.accountUrl;
        url += "/services/materialpay/trade/payNotify4Alipay";
        Logger2.debug("BeautyPayHttpHelper", "postAsycSignCheck: url = " + url);
        // The result arrives later through checkCallback on OkHttp's thread.
        post2(json, url, checkCallback);

    }

    /**
     * Checks a WeChat payment by trade number: only timestamp and tradeNo are signed, using
     * signParams, whose builder trims keys but otherwise matches the Alipay one.
     */
    public void checkWechat(String tradeNo, CheckCallback checkCallback) {
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", String.valueOf(timestamp));
        paramsMap.put("tradeNo", tradeNo);
        String sign;
        sign = SignUtil.signParams(paramsMap);
        JSONObject json = new JSONObject();
        try {
            json.put("tradeNo", tradeNo);
            json.put("timestamp", String.valueOf(timestamp));
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.debug("BeautyPayHttpHelper", "postAsycWechatCheck: 微信支付二次验签 请求参数 " + json.toString());
        String url;
        url = PayConfig.isTestEnv ? PayConfig.gatewayUrl : PayConfig.accountUrl;
        // Material WeChat check path; checkSocialWechat differs only in using socialpay here.
        url += "/services/materialpay/trade/payNotify4Weichatpay";
        Logger2.debug("BeautyPayHttpHelper", "postAsycWechatCheck: url " + url);
        post2(json, url, checkCallback);
    }


    /**
     * Same request as checkAlipay, posted under the socialpay path instead of materialpay.
     */
    public void checkSocialAlipay(String resultMemo, String resultStatus, String resultInfo, String paymentSystem, final CheckCallback checkCallback) {
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", String.valueOf(timestamp));
        paramsMap.put("resultMemo", resultMemo);
        paramsMap.put("resultStatus", resultStatus);
        paramsMap.put("paymentSystem", paymentSystem);
        paramsMap.put("resultInfo", resultInfo);
        paramsMap.put("appChannel", PayConfig.sourceApp);
        String sign;

        sign = SignUtil.signQueryString(paramsMap);


        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", String.valueOf(timestamp));
            json.put("sign", sign);
            json.put("resultMemo", resultMemo);
            json.put("resultStatus", resultStatus);
            json.put("paymentSystem", paymentSystem);
            json.put("appChannel", PayConfig.sourceApp);
            json.put("resultInfo", resultInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.debug("BeautyPayHttpHelper", "postAsycSignCheck: req json 二次验签  " + json.toString());
        String url;
        url = PayConfig.isTestEnv ? PayConfig.gatewayUrl : PayConfig.accountUrl;
        url += "/services/socialpay/trade/payNotify4Alipay";
        Logger2.debug("BeautyPayHttpHelper", "postAsycSignCheck: url = " + url);
        post2(json, url, checkCallback);
    }

    /**
     * Same as checkWechat but under the socialpay path; this is the check WeChatPay runs when the
     * payment flow reports verification.
     */
    public void checkSocialWechat(String tradeNo, CheckCallback checkCallback) {
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", String.valueOf(timestamp));
        paramsMap.put("tradeNo", tradeNo);
        String sign;
        sign = SignUtil.signParams(paramsMap);
        JSONObject json = new JSONObject();
        try {
            json.put("tradeNo", tradeNo);
            json.put("timestamp", String.valueOf(timestamp));
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.debug("BeautyPayHttpHelper", "postAsycWechatCheck: 微信支付二次验签 请求参数 " + json.toString());
        String url;
        url = PayConfig.isTestEnv ? PayConfig.gatewayUrl : PayConfig.accountUrl;
        url += "/services/socialpay/trade/payNotify4Weichatpay";
        Logger2.debug("BeautyPayHttpHelper", "postAsycWechatCheck: url " + url);
        post2(json, url, checkCallback);
    }


}
