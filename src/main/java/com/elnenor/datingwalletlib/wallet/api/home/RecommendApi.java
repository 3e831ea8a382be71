/*
 * Fetches a recommendation list for a channel and device model by posting a signed JSON body, and
 * passes the parsed result, or null, to RecommendCallback. fetchRecommend signs timestamp, channel
 * and model, then copies them with the signature into a fastjson JSONObject. postRecommend sends
 * that string to ApiUrls.creditRecommendListUrl.
 */
package com.elnenor.datingwalletlib.wallet.api.home;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.RecommendResultBean;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class RecommendApi {
    public interface RecommendCallback {
        void onRecommendLoaded(RecommendResultBean result);
    }

    /**
     * A result reaches the callback only when it parsed and has data. A missing body, missing data
     * or a network error all give null, while a synchronous IOException is printed and calls
     * nothing.
     */
    private static void postRecommend(String json, RecommendCallback callback) {
        try {
            HttpClient.getInstance().postJson(ApiUrls.creditRecommendListUrl, json,
                    new JsonCallback<RecommendResultBean>() {
                        @Override
                        public void onSuccess(RecommendResultBean result) {
                            // Logs the endpoint and the full request body, signature included, on
                            // every parsed response.
                            Logger2.e("getRecommendList","onSuccess: "+ApiUrls.creditRecommendListUrl+"   :JSON   "+json);
                            if (result != null && result.getData() != null) {
                                Logger2.e("getRecommendList ","onSuccess: " + result.getData().toString());
                                if (callback != null) {
                                    callback.onRecommendLoaded(result);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onRecommendLoaded(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            if (callback != null) {
                                callback.onRecommendLoaded(null);
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void fetchRecommend(String channel, String model, RecommendCallback callback) {
        // A blank channel or model returns with no request and no callback.
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(model)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timeStamp);
        params.put("channel", channel);
        params.put("model", model);
        // The signed map and the JSON body are built separately from the same three values. A
        // field added to one and not the other would be either sent unsigned or signed but never
        // sent.
        String sign = RequestSigner.sign(params);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timeStamp);
            jsonObject.put("channel", channel);
            jsonObject.put("model", model);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postRecommend(jsonObject.toString(), callback);
    }
}
