/*
 * Fetches the help entry list: getHelpTextData builds a parameter map with the current time in
 * milliseconds, adds a signature computed over that map, and sends it to the agreement list URL
 * through the shared HttpClient. The callback receives the parsed result or null.
 */
package com.elnenor.datingwalletlib.explain.data;

import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class HelpTextData {

    public interface OnHelpTextData {
        void OnHelpText(HelpTextResultBean helpTextResultBean);
    }

    public static void getHelpTextData(OnHelpTextData onHelpTextData) {
        HashMap<String, String> map = new HashMap<>();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put("timestamp", timeStamp);
        // The signature covers only the timestamp, because it is computed before "sign" is put
        // into the map.
        String sign = RequestSigner.sign(map);
        map.put("sign", sign);
        getData(map, onHelpTextData);

    }


    private static void getData(HashMap<String, String> map, OnHelpTextData onHelpTextData) {
        try {
            HttpClient.getInstance().requestWithParams(ApiUrls.agreementListUrl, map, new JsonCallback<HelpTextResultBean>() {
                @Override
                public void onSuccess(HelpTextResultBean helpTextResultBean) {
                    // Null is passed on for a missing body, missing data or any code other than
                    // 200, so callers need to check only for null.
                    if (helpTextResultBean == null || helpTextResultBean.getData() == null || helpTextResultBean.getCode() != 200) {
                        if (onHelpTextData != null) {
                            onHelpTextData.OnHelpText(null);
                        }
                    } else {
                        if (onHelpTextData != null) {
                            onHelpTextData.OnHelpText(helpTextResultBean);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (onHelpTextData != null) {
                        onHelpTextData.OnHelpText(null);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
