/*
 * Posts a signed JSON request for one page of records to ApiUrls.dstbOutUrl and hands the parsed
 * MallExpandsBean to an ExpandsCallback. fetchExpands is the entry point: it builds the body with
 * buildExpandsJson, which signs the parameter map through RequestSigner, then sends it
 * asynchronously through the shared HttpClient instance. Once the request is under way, a
 * transport error and a response without data both reach the callback as null.
 */
package app.mall.api;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.mall.bean.MallExpandsBean;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;
import com.elnenor.datingwalletlib.wallet.constant.SwitchConfig;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class MallExpandsApi {

    private static String buildExpandsJson(String userId, int page) {
        HashMap<String, String> params = new HashMap<>();
        // One timestamp string feeds both the signed map and the JSON body, so the signature
        // matches the body the server receives; two separate currentTimeMillis calls could differ
        // by a millisecond.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);
        params.put("page", String.valueOf(page));
        // Page size is fixed at 10 for every request; only page varies between calls.
        params.put("size", String.valueOf(10));
        params.put("userId", userId);
        params.put("appChannel", SwitchConfig.appName);

        // the signature covers the same fields that go into the request body
        final String sign = RequestSigner.sign(params);

        // The body repeats each signed field and then adds sign, which is therefore not itself
        // covered by the signature.
        JSONObject object = new JSONObject();
        try {
            object.put("timestamp", timestamp);
            object.put("page", String.valueOf(page));
            object.put("size", String.valueOf(10));
            object.put("userId", userId);
            object.put("appChannel", SwitchConfig.appName);
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger2.e("Detail", "getDetailJson: " + object.toString());
        Logger2.e("Detail", "getDetailJson: " + ApiUrls.dstbOutUrl);
        return object.toString();

    }


    public static void fetchExpands(String userId, int page, final ExpandsCallback callback) {
        // A null or empty userId returns at once and the callback is never invoked, so a caller
        // waiting on it gets no answer.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        try {
            HttpClient.getInstance().postJson(ApiUrls.dstbOutUrl, buildExpandsJson(userId, page), new JsonCallback<MallExpandsBean>() {
                @Override
                public void onSuccess(MallExpandsBean response) {
                    // A null response or one with null data is reported exactly like a transport
                    // error, so callers need a single null check.
                    if (response == null || response.getData() == null) {
                        if (callback != null) {
                            callback.onExpandsLoaded(null);
                        }
                    } else if (callback != null) {
                        callback.onExpandsLoaded(response);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (callback != null) {
                        callback.onExpandsLoaded(null);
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
    public interface ExpandsCallback {
        void onExpandsLoaded(MallExpandsBean response);
    }
}
