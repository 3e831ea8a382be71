/*
 * Loads wallet home page data for a user by posting a signed JSON body, and passes the parsed
 * result, or null, to HomeCallback. fetchHomeData signs timestamp, userId, appChannel and a fixed
 * versionCode, then serialises them with the signature into a WalletHomePostBean via fastjson.
 * postHome sends that JSON to ApiUrls.walletShowUrl.
 */
package com.elnenor.datingwalletlib.wallet.api.home;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.postBean.WalletHomePostBean;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.WalletHomeResultBean;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WalletHomeApi {
    public interface HomeCallback {
        void onHomeLoaded(WalletHomeResultBean result);
    }

    private static void postHome(String json, HomeCallback callback) {
        try {
            HttpClient.getInstance().postJson(ApiUrls.walletShowUrl, json,
                    new JsonCallback<WalletHomeResultBean>() {
                        @Override
                        public void onSuccess(WalletHomeResultBean result) {
                            Logger2.e("HomeShowData","onSuccess: "+json+"  : url  : "+ApiUrls.walletShowUrl);
                            if (result == null || result.getCode() != 200) {
                                if (callback != null) {
                                    callback.onHomeLoaded(null);
                                }
                            }
                            // A result is passed on only when it parsed, has data and has code
                            // 200; every other outcome reports null.
                            if (result != null && result.getData() != null && result.getCode() == 200) {
                                if (callback != null) {
                                    callback.onHomeLoaded(result);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onHomeLoaded(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            if (callback != null) {
                                callback.onHomeLoaded(null);
                            }
                        }
                    });
        } catch (IOException e) {
            // A synchronous IOException from postJson is printed, and the callback is not called.
            e.printStackTrace();
        }
    }

    public static void fetchHomeData(String userId, String appChannel, String model, HomeCallback callback) {
        // Any blank argument returns with no request and no callback.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appChannel) || TextUtils.isEmpty(model)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same fixed versionCode goes into both the signed map and the posted bean, so the
        // signed and sent values stay in step.
        String versionCode = "1.0.0";
        params.put("timestamp", timestamp);
        params.put("userId", userId);
        params.put("appChannel", appChannel);
        params.put("versionCode", versionCode);
        String sign = RequestSigner.sign(params);
        // WalletHomePostBean takes its arguments by position, so their order here must match its
        // constructor. The JSON field names come from that bean, not from the map keys used for
        // signing.
        String param = JSON.toJSONString(new WalletHomePostBean(userId, appChannel, versionCode, timestamp, sign));
        postHome(param, callback);
    }
}
