/*
 * Asks the server whether a user has a bound phone number and reports the answer as a success flag
 * plus the phone string. fetchPhone signs userId and timestamp and posts them to
 * ApiUrls.checkBindPhoneUrl. The parsed body goes to handlePhoneResult, which maps response codes
 * to callback calls.
 */
package com.elnenor.datingwalletlib.wallet.api.home;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.PhoneResultBean;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class PhoneApi {
    public interface PhoneCallback {
        void onPhone(boolean success, String phone);
    }

    public static final String TAG = "";

    /**
     * Code 200 with data gives (true, phone), and code 50126 gives (false, empty string). Any
     * other code, or 200 without data, calls nothing, so the caller gets no answer in those cases.
     */
    private static void handlePhoneResult(PhoneResultBean resultBean, PhoneCallback callback) {
        if (resultBean == null) return;
        switch (resultBean.getCode()) {
            case 200:
                if (resultBean.getData() != null && callback != null) {
                    callback.onPhone(true, resultBean.getData().getPhone());
                    Logger2.e(TAG, "onSuccess: " + resultBean.getData().getPhone());
                }
                break;
            case 50126:
                if (callback != null) {
                    callback.onPhone(false, "");
                }
                break;
            default:
                break;
        }
    }

    public static void fetchPhone(String userId, final PhoneCallback callback) {
        // A blank userId returns without a request or a callback.
        if (TextUtils.isEmpty(userId)) return;
        HashMap<String, String> params = new HashMap<>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timeStamp);
        params.put("userId", userId);
        String sign = RequestSigner.sign(params);
        params.put("sign", sign);
        try {
            HttpClient.getInstance().postForm(ApiUrls.checkBindPhoneUrl, params,
                    new JsonCallback<PhoneResultBean>() {
                        @Override
                        public void onSuccess(PhoneResultBean result) {
                            // A null parsed body is dropped without calling the callback, unlike
                            // onError, which reports (false, empty string).
                            if (result != null) {
                                handlePhoneResult(result, callback);
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            if (callback != null) {
                                callback.onPhone(false, "");
                            }
                        }
                    });
        } catch (IOException e) {
            // A synchronous IOException from postForm is only printed, and the callback is not
            // called.
            e.printStackTrace();
        }
    }
}
