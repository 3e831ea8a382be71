/*
 * Asks the server for a user's withdraw settings and reports the result through a JudgeCallback.
 * checkWithdrawSetting builds a map of timestamp, userId and withdrawType and signs it with
 * RequestSigner. It then serialises the same three values plus the signature into a
 * SettingPostBean JSON body. requestSetting posts that body to ApiUrls.walletSettingsUrl and gives
 * the callback either the parsed bean or null for any failure.
 */
package com.elnenor.datingwalletlib.wallet.withdraw;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.walletsetting.SettingPostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.walletsetting.SettingResultBean;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WithdrawSetting {


    /**
     * 对接口返回的数据  进行判断
     *
     * @param bodyJson
     */
    private static void requestSetting(final String bodyJson, JudgeCallback callback) {
        try {
            // The result arrives through the JsonCallback methods; an IOException thrown by
            // postJson itself is caught below and likewise reported as null.
            HttpClient.getInstance().postJson(ApiUrls.walletSettingsUrl, bodyJson, new JsonCallback<SettingResultBean>() {
                @Override
                public void onSuccess(final SettingResultBean bean) {
                    Logger2.e("JudgeSetting", "onSuccess: " + bodyJson + "    : url   :" + ApiUrls.walletSettingsUrl);
                    // A missing bean, missing data or any code other than 200 is reported to the caller as null.
                    if (bean == null || bean.getCode() != 200 || bean.getData() == null) {
                        // callback may be null, so every path checks it before reporting.
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    } else {
                        if (callback!=null){
                            callback.onResult(bean);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (callback!=null){
                        callback.onResult(null);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }


    /**
     * 返回当前设置权限
     *
     * @param callback
     */
    public static void checkWithdrawSetting(String userId, String withdrawType, JudgeCallback callback) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(withdrawType)) {
            // A null or empty userId or withdrawType returns without calling the callback, so a
            // caller waiting for onResult never hears back.
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The same millisecond timestamp string goes into both the signed map and the request
        // body, so the signature and the body carry matching values.
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);
        params.put("userId", userId);
        params.put("withdrawType", String.valueOf(withdrawType));
        String sign = RequestSigner.sign(params);
        String bodyJson = JSON.toJSONString(new SettingPostBean(userId,withdrawType, timestamp, sign));
        requestSetting(bodyJson,callback);
    }


    public interface JudgeCallback {

        /**
         * bean is non-null only when the response has code 200 and its data is present.
         */
        void onResult(SettingResultBean bean);
    }
}
