/*
 * Sends a signed form POST for a user's withdrawal and hands the parsed account result to a
 * caller-supplied callback. withdraw builds the parameter map, adds a timestamp and then a
 * signature that RequestSigner computes over the other fields. postWithdraw then posts the map to
 * ApiUrls.withdrawAccountFindUrl. A missing body and a network error both reach the callback as
 * null.
 */
package com.elnenor.datingwalletlib.wallet.api.account;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.walletaccount.WalletAccountResultBean;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class Withdraw {

    //提现接口
    public static void withdraw(String userId, String withdrawType, WithdrawCallback callback) {
        // A blank userId or withdrawType returns without sending any request and without calling
        // the callback, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(withdrawType)) {
            return;
        }
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        params.put("withdrawType", withdrawType);
        params.put("timestamp", timeStamp);
        // The signature is computed before sign itself is put in the map, so it covers only
        // userId, withdrawType and timestamp. Any key added after this line would be sent
        // unsigned.
        String sign = RequestSigner.sign(params);
        params.put("sign", sign);
        postWithdraw(params, callback);
    }

    private static void postWithdraw(HashMap<String, String> params, WithdrawCallback callback) {
        try {
            // postForm can throw IOException synchronously. That exception is only printed, and
            // the callback is not called in that case.
            HttpClient.getInstance().postForm(ApiUrls.withdrawAccountFindUrl, params,
                    new JsonCallback<WalletAccountResultBean>() {
                        @Override
                        public void onSuccess(WalletAccountResultBean resultBean) {
                            if (resultBean != null) {
                                if (callback != null) {
                                    callback.onWithdrawResult(resultBean);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onWithdrawResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            if (callback != null) {
                                callback.onWithdrawResult(null);
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result bean on success, or null when the body was missing or the request
     * failed.
     */
    public interface WithdrawCallback {
        void onWithdrawResult(WalletAccountResultBean resultBean);
    }
}
