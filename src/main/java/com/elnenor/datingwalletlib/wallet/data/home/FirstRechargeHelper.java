/*
 * Asks the server whether a user's first recharge earns a discount and reports the outcome through
 * FirstRechargeCallback. queryFirstRecharge builds the signed parameter map, and
 * requestFirstRecharge sends it asynchronously through HttpClient. The JSON reply becomes either a
 * true flag with a display sentence or false with an empty string.
 */
package com.elnenor.datingwalletlib.wallet.data.home;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.datingwalletlib.frame.util.NumberFormatter;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean.FirstRechargeInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class FirstRechargeHelper {

    public static void queryFirstRecharge(
            @NonNull String userId,
            FirstRechargeCallback callback) {

        // An empty or null userId ends the query at once with (false, "") and sends no request. A
        // null callback is tolerated here and in every later path.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        String timestamp = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("timestamp", timestamp);
        // The sign is computed before it is put in the map, so it covers only userId and timestamp
        // and never itself.
        params.put("sign", RequestSigner.sign(params));

        requestFirstRecharge(params, callback);
    }


    private static void requestFirstRecharge(HashMap<String, String> params, FirstRechargeCallback callback) {
        try {
            HttpClient.getInstance()
                    .request(ApiUrls.checkFirstUrl, params, new JsonCallback<FirstRechargeInfo>() {
                        @Override
                        public void onSuccess(FirstRechargeInfo o) {
                            // Only a reply with code 200, a success flag and a true data flag
                            // produces a message. Every other reply, and any network error,
                            // reports (false, "").
                            if (o != null && o.getCode() == 200 && o.isSuccess()) {
                                if (o.getData().isFlag()) {
                                    double discount = o.getData().getDiscount();
                                    // The saving is the difference from 10, times ten, truncated
                                    // by the int cast. A discount of 8.5 gives (10 - 8.5) * 10 =
                                    // 15, so the text says 节省15%; 8.75 gives 12.5, shown as 12.
                                    int yuhe = (int) (NumberFormatter.subtract(10.0, discount) * 10.0);
                                    String resultStr = "首次充值" + NumberFormatter.format(discount + "") + "折优惠，节省" + yuhe + "%";

                                    if (callback != null) {
                                        callback.onResult(true, resultStr);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(false, "");
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(false, "");
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            if (callback != null) {
                                callback.onResult(false, "");
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    public interface FirstRechargeCallback {

        /**
         * flag is true only when content holds the discount sentence; otherwise content is empty.
         */
        void onResult(boolean flag, String content);
    }
}
