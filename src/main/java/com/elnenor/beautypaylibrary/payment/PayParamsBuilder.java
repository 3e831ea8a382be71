/*
 * Builds the JSON request body shared by the Alipay and WeChat sign requests. The request fields
 * are first collected into a string map, and that map is passed to SignUtil.signParams. The same
 * fields, plus the resulting sign, are then copied into a JSONObject. The map and the body must
 * therefore list the same keys and values, so that the body carries exactly what was signed.
 */
package com.elnenor.beautypaylibrary.payment;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.beautypaylibrary.PayConfig;
import com.elnenor.beautypaylibrary.http.SignUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数构建器
 * 负责构建微信和支付宝共用的支付参数
 */
public class PayParamsBuilder {
    /**
     * 构建支付参数
     * @param userId         用户 ID
     * @param orderCode     订单号
     * @param accessToken    访问令牌
     * @return 构建好的支付参数 JSONObject，任一参数为空时返回 null
     */
    @NonNull
    public static JSONObject buildPayParams(String userId, String orderCode, String accessToken) {
        // Any empty argument yields null. postPayRequest in both clients tests for null before
        // sending.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orderCode) || TextUtils.isEmpty(accessToken)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        // One clock reading feeds both time fields so they agree. For 1234567890123 ms, timestamp
        // is "1234567890123" and ctime is "1234567890", seconds by integer division.
        long currentTimeMillis = System.currentTimeMillis();
        map.put("timestamp", String.valueOf(currentTimeMillis));
        map.put("ctime", String.valueOf(currentTimeMillis / 1000));
        map.put("userId", userId);
        map.put("orderId", orderCode);
        map.put("version", "3.0.0");
        map.put("os_type", "android");
        map.put("app_name", "material_platform_android");
        map.put("is_enc", "0");
        // param nests the token, order code and user id. It is stored as a JSON string, not an
        // object, both in the signed map and in the body.
        JSONObject param = new JSONObject();
        try {
            param.put("access_token", accessToken);
            param.put("order_code", orderCode);
            param.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("param", param.toString());
        JSONObject come_from = new JSONObject();
        try {
            come_from.put("app_name", "twenty_one_android");
            come_from.put("project_name", "camera21");
            // version is added to come_from only when PayConfig.channel is non-empty, so the
            // signed come_from string differs with and without a channel.
            if (!TextUtils.isEmpty(PayConfig.channel)) {
                come_from.put("version", PayConfig.channel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("come_from", come_from.toString());
        // The map is complete before it goes to SignUtil.signParams. A field added to payParams
        // below but not to the map is not part of what was passed for signing.
        String sign = SignUtil.signParams(map);
        // Mirrors the map key for key, all values as strings, and adds sign.
        JSONObject payParams = new JSONObject();
        try {
            payParams.put("timestamp", String.valueOf(currentTimeMillis));
            payParams.put("userId", userId);
            payParams.put("orderId", orderCode);
            payParams.put("ctime", String.valueOf(currentTimeMillis / 1000));
            payParams.put("version", "3.0.0");
            payParams.put("os_type", "android");
            payParams.put("app_name", "material_platform_android");
            payParams.put("is_enc", "0");
            payParams.put("param", param.toString());
            payParams.put("come_from", come_from.toString());
            payParams.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payParams;
    }
}
