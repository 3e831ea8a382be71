/*
 * Fetches a WeChat Pay signed-parameter string from the payment server for one order and passes it
 * to a caller's callback. requestSign checks its inputs and builds the signed body with
 * PayParamsBuilder. It chooses the gateway or account base URL by PayConfig.isTestEnv, then lets
 * postPayRequest post the JSON asynchronously through the shared OkHttp client. The response is
 * unwrapped from its code/data envelope. The callback, run on an OkHttp background thread, gets
 * either a non-empty string or null.
 */
package com.elnenor.beautypaylibrary.payment;

import android.text.TextUtils;

import com.elnenor.beautypaylibrary.PayConfig;
import com.elnenor.beautypaylibrary.http.HttpClientProvider;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 客户端，负责与服务器通信获取支付签名
 */
public class WeChatPayClient {
    /**
     * Content type of the POST body, which is the JSON text of the signed parameters.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 请求支付签名
     *
     * @param userId        用户 ID
     * @param orderCode     订单号
     * @param accessToken   访问令牌
     * @param callback      签名结果回调
     */
    public static void requestSign( String userId, String orderCode, String accessToken, WeChatSignCallback callback) {
        // Any empty argument returns here without invoking the callback, so the caller receives
        // nothing for missing input.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderCode) || TextUtils.isEmpty(accessToken)) {
            return;
        }
        // 构建支付参数
        JSONObject payParams = PayParamsBuilder.buildPayParams(userId, orderCode, accessToken);
        // 参数中含访问令牌，日志只记录订单号
        Logger2.info("GetWeChatSignParams", "createPayReq: 微信请求参数 " + payParams.optString("orderId"));
        // 发起支付请求
        String PayUrl = (PayConfig.isTestEnv ? PayConfig.gatewayUrl : PayConfig.accountUrl)
                + "/services/materialpay/trade/pay";
        // With isTestEnv true the URL is gatewayUrl plus the trade/pay path, otherwise accountUrl
        // plus the same path.
        Logger2.info("GetWeChatSignParams", "createPayReq: url " + PayUrl);
        postPayRequest(payParams, PayUrl, callback);
    }

    /**
     * 发送支付请求
     * @param payParams 支付参数
     * @param PayUrl    支付URL
     */
    private static void postPayRequest(JSONObject payParams, String PayUrl, WeChatSignCallback callback) {
        // A null parameter object from buildPayParams, or an empty URL, also ends the call without
        // a callback.
        if (payParams == null || TextUtils.isEmpty(PayUrl)) {
            return;
        }
        OkHttpClient client =HttpClientProvider.getClient();
        Request request = new Request.Builder()
                .url(app.config.BackendConfig.url(PayUrl))
                .post(RequestBody.create(JSON_MEDIA_TYPE, payParams.toString()))
                .build();
        // The call is queued and returns at once; onFailure or onResponse runs later on an OkHttp
        // worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // I/O failures such as no network or a timeout reach the caller as null.
                if (callback != null) {
                    callback.onSignResult(null);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 bodies are parsed; every other status closes the body and reports
                // null.
                if (response.code() == 200) {
                    // string() consumes and closes the body, so this path needs no close call.
                    String jsonStr = response.body().string();
                    Logger2.info("GetWeChatSignParams", "onResponse: 微信获取数据 " + jsonStr);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // optInt returns 0 when code is missing, which goes to the error branch.
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            jsonObject = jsonObject.getJSONObject("data");
                            String paymentSystem=jsonObject.getString("paymentSystem");
                            // Only the exact paymentSystem value WEICHATPAY yields a result; other
                            // values report null.
                            if (TextUtils.equals(paymentSystem,"WEICHATPAY")){
                                if (jsonObject.getString("weichatpaySignedParamObj") != null){
                                    // getString throws JSONException when weichatpaySignedParamObj
                                    // is missing, so that case reports null through the catch. An
                                    // empty string is also turned into null.
                                    String signResult = jsonObject.getString("weichatpaySignedParamObj");
                                    if (callback != null) {
                                        callback.onSignResult(TextUtils.isEmpty(signResult) ? null : signResult);
                                    }
                                }
                            }else {
                                if (callback != null) {
                                    callback.onSignResult(null);
                                }
                            }
                        } else {
                            // A missing error field throws here and is reported through the catch
                            // block.
                            String error = jsonObject.getString("error");
                            Logger2.error("GetWeChatSignParams", "onResponse: 获取微信支付数据失败   >>>  error:" + error);
                            if (callback != null) {
                                callback.onSignResult(null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onSignResult(null);
                        }
                    }
                }else {
                    // The unread body of a non-200 response is closed here.
                    response.body().close();
                    if (callback != null) {
                        callback.onSignResult(null);
                    }
                }
            }
        });
    }

    /**
     * 签名结果回调接口
     */
    public interface WeChatSignCallback {
        /**
         * 签名结果获取完成的回调
         * @param weichatpaySignedParamObj 成功时为签名字符串，失败时为 null
         */
        void onSignResult(String weichatpaySignedParamObj);
    }
}
