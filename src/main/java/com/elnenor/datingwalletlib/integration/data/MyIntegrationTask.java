/*
 * Posts a signed form with the user id to the credit-with-ranking endpoint and hands the credit,
 * as text, to a one-method callback. On success the callback gets data.credit or null, and on
 * onError it gets null.
 */
package com.elnenor.datingwalletlib.integration.data;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * The user's points total (credit with ranking). The count is the text of data.credit, or null
 * when the request fails.
 */
public class MyIntegrationTask {

    public interface MyIntegrationCount {
        void count(String count);
    }

    public static void getIntegration(String userId, final MyIntegrationCount callback) {
        // An empty user id or a null callback returns without sending a request and without
        // calling back.
        if (TextUtils.isEmpty(userId) || callback == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The sign is computed over userId and timestamp before it is added to the map, so it does
        // not cover itself.
        params.put("sign", RequestSigner.sign(params));
        try {
            HttpClient.getInstance().postForm(ApiUrls.userCreditWithRankingUrl, params, new JsonCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    String count = null;
                    if (result != null && result.has("data") && result.get("data").isJsonObject()) {
                        JsonObject data = result.getAsJsonObject("data");
                        // getAsString gives a number's text, so credit 120 arrives as "120". A
                        // missing or JSON-null credit leaves count null.
                        if (data.has("credit") && !data.get("credit").isJsonNull()) count = data.get("credit").getAsString();
                    }
                    callback.count(count);
                }
    
                @Override
                public void onError(Call call, IOException e) {
                    Logger2.e("MyIntegrationTask", "getIntegration: " + e);
                    callback.count(null);
                }
            });
        } catch (IOException e) {
            // When postForm throws here, the callback is not called at all.
            Logger2.e("MyIntegrationTask", "request: " + e);
        }
    }
}
