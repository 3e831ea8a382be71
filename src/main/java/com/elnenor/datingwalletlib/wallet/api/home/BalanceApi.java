/*
 * Queries a user's wallet balance with a signed form POST and delivers it as a double through
 * BalanceCallback. queryRemainBalance builds userId, timestamp and sign. requestBalance then posts
 * these to ApiUrls.balanceUrl and reports defaultBalance for any failed request or response that
 * does not meet its success checks.
 */
package com.elnenor.datingwalletlib.wallet.api.home;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.WalletInfoBean;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class BalanceApi {
    public interface BalanceCallback {
        void onBalanceLoaded(double balance);
    }

    /**
     * The fallback value reported on failure. The field is static and not final, so changing it
     * affects every later request.
     */
    private static double defaultBalance = 0.00;
    private static final String TAG = "";

    /**
     * 余额查询
     */
    public static double requestBalance(HashMap<String, String> params, BalanceCallback callback) {
        try {
            HttpClient.getInstance().postForm(ApiUrls.balanceUrl, params, new JsonCallback<WalletInfoBean>() {
                @Override
                public void onSuccess(WalletInfoBean result) {
                    if (result == null || result.getCode() != 200) {
                        if (callback != null) {
                            callback.onBalanceLoaded(defaultBalance);
                        }
                    }
                    // A balance is used only when the body parsed, has data, has code 200 and
                    // isSuccess is true. For example, code 200 with isSuccess false reports
                    // defaultBalance.
                    if (result != null && result.getData() != null && result.getCode() == 200 && result.isSuccess()) {
                        double remainBalance = result.getData().getBalance();
                        Logger2.e(TAG, "onSuccess: " + remainBalance);
                        if (callback != null) {
                            callback.onBalanceLoaded(remainBalance);
                        }
                    } else {
                        if (callback != null) {
                            callback.onBalanceLoaded(defaultBalance);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (callback != null) {
                        callback.onBalanceLoaded(defaultBalance);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return defaultBalance;
    }

    /**
     * 对外提供的便捷方法：只传 userId 查询
     */
    public static void queryRemainBalance(String userId, final BalanceCallback callback) {
        // A blank userId sends nothing and never calls the callback.
        if (TextUtils.isEmpty(userId)) return;
        Logger2.e(TAG, "getRemainBalance: " + userId);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("timestamp", timeStamp);
        // Signed over userId and timestamp, before sign is added to the map.
        String sign = RequestSigner.sign(params);
        params.put("sign", sign);
        requestBalance(params, callback);
    }
}
