/*
 * Posts a signed JSON request carrying a user id and a withdrawMoney string to
 * ApiUrls.dstbWithdrawUrl and hands the parsed MallWithdrawBean to a WithdrawCallback.
 * fetchWithdraw is the entry point: it builds the body with buildWithdrawJson, which signs the
 * parameter map through RequestSigner, then sends it asynchronously through the shared HttpClient
 * instance. Once the request is under way, a transport error and a response without data both
 * reach the callback as null.
 */
package app.mall.api;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.mall.bean.MallWithdrawBean;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class MallWithdrawApi {

    private static String buildWithdrawJson(String userId, String withdrawMoney) {
        HashMap<String, String> params = new HashMap<>();
        // One timestamp string feeds both the signed map and the JSON body, so the signature
        // matches the body the server receives; two separate currentTimeMillis calls could differ
        // by a millisecond.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);
        // withdrawMoney enters the map and the body exactly as passed, with no parsing or
        // formatting here.
        params.put("withdrawMoney", withdrawMoney);
        params.put("userId", userId);
        params.put("appChannel", SwitchConfig.appName);
        // appSystem is a fixed literal that must be identical in the map and the body for the
        // signature to match.
        params.put("appSystem", "2");

        // the signature covers the same fields that go into the request body
        final String sign = RequestSigner.sign(params);

        // The body repeats each signed field and then adds sign, which is therefore not itself
        // covered by the signature.
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", timestamp);
            object.put("withdrawMoney", withdrawMoney);
            object.put("userId", userId);
            object.put("appChannel", SwitchConfig.appName);
            object.put("appSystem", "2");
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.e("Detail", "getDetailJson: " + object.toString());
        Logger2.e("Detail", "getDetailJson: " + ApiUrls.dstbWithdrawUrl);
        return object.toString();

    }


    public static void fetchWithdraw(String userId, String withdrawMoney, final WithdrawCallback callback) {
        // Only userId is checked; a null or empty value returns at once without invoking the
        // callback.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        try {
            HttpClient.getInstance().postJson(ApiUrls.dstbWithdrawUrl, buildWithdrawJson(userId, withdrawMoney), new JsonCallback<MallWithdrawBean>() {
                @Override
                public void onSuccess(MallWithdrawBean response) {
                    // A null response or one with null data is reported exactly like a transport
                    // error, so callers need a single null check.
                    if (response == null || response.getData() == null) {
                        if (callback != null) {
                            callback.onWithdrawLoaded(null);
                        }
                    } else if (callback != null) {
                        callback.onWithdrawLoaded(response);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (callback != null) {
                        callback.onWithdrawLoaded(null);
                    }
                }
            });
        } catch (IOException e) {
            // An IOException raised while starting the request is only printed; the callback is
            // not called.
            e.printStackTrace();
        }
    }

    /**
     * Receives the parsed bean, or null when the call failed or returned no data.
     */
    public interface WithdrawCallback {
        void onWithdrawLoaded(MallWithdrawBean response);
    }
}
