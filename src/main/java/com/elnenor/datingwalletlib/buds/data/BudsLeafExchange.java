/*
 * Checks the user id, amount and channel, signs the request fields, and posts them as JSON to
 * ApiUrls.deposit4PetalUrl. The result goes to an OnBudsExchange callback as a single boolean.
 * exchangeBuds builds a map that is used only to compute the signature, then copies the same five
 * values plus the signature into the JSON body that postExchangeApply sends. Only a non-null
 * result with code 200 and isSuccess() true reports true. Every other outcome reports false, but
 * empty input returns before any request and never calls back.
 */
package com.elnenor.datingwalletlib.buds.data;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BudsLeafExchange {

    public interface OnBudsExchange {
        void budsExchange(boolean isSuccess);
    }

    public static void exchangeBuds(String userId,String amount,String appChannel,OnBudsExchange onBudsExchange){
        // If any of the three inputs is null or empty, the method returns quietly and the callback
        // is never invoked, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appChannel) || TextUtils.isEmpty(amount))
            return;
        HashMap<String, String> map = new HashMap<>();
        // One timestamp string goes into both the signed map and the JSON body, so the signature
        // covers exactly the value that is sent.
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timestamp);
        map.put("userId", userId);
        map.put("balance", amount);
        map.put("appChannel", appChannel);
        // The fixed "2" must stay equal to the value put into the JSON below; otherwise the
        // signature would not match the body.
        map.put("appSystem", "2");
        // 用请求参数生成签名
        String sign = RequestSigner.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("userId", userId);
            jsonObject.put("balance", amount);
            jsonObject.put("appChannel",appChannel);
            jsonObject.put("appSystem", "2");
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full body and the target URL at error level on every call.
        Logger2.e("BudsLeafExchange","" + jsonObject.toString() + "\nurl  :" + ApiUrls.deposit4PetalUrl);
        postExchangeApply(jsonObject, onBudsExchange);
    }

    private static void postExchangeApply(JSONObject jsonObject, final OnBudsExchange onBudsExchange) {
        try {
            // postJson can fail in two ways: asynchronously through onError, or synchronously with
            // an IOException caught below. Both report false.
            HttpClient.getInstance().postJson(ApiUrls.deposit4PetalUrl, jsonObject.toString(), new JsonCallback<BudsExchangeResult>() {

                @Override
                public void onError(Call call, IOException e) {
                    if (onBudsExchange != null)
                        onBudsExchange.budsExchange(false);
                }

                @Override
                public void onSuccess(BudsExchangeResult result) {
                    // Both checks must pass: a null result, a code other than 200, or a 200 whose
                    // isSuccess() is false all report false.
                    if (result != null && result.getCode() == 200) {
                        if (result.isSuccess()) {
                            if (onBudsExchange != null)
                                onBudsExchange.budsExchange(true);
                        } else {
                            if (onBudsExchange != null)
                                onBudsExchange.budsExchange(false);
                        }
                    } else {
                        if (onBudsExchange != null)
                            onBudsExchange.budsExchange(false);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (onBudsExchange != null)
                onBudsExchange.budsExchange(false);
        }
    }

}
