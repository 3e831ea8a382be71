/*
 * Fetches the detail for one help entry by its code. getHelpTextDetailData signs the timestamp,
 * platform name, code and current skin name as app channel, then sends those fields plus the
 * signature as a JSON body to the help info URL. The callback receives the parsed result, or null
 * on failure.
 */
package com.elnenor.datingwalletlib.explain.data;

import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.WalletTheme;
import com.elnenor.datingwalletlib.frame.util.net.HttpClient;
import com.elnenor.datingwalletlib.frame.util.net.JsonCallback;
import com.elnenor.datingwalletlib.frame.util.net.RequestSigner;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.constant.ApiUrls;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class HelpTextDetailData {
    public static void getHelpTextDetailData(String code,OnHelpTextDetailData onHelpTextDetailData){
        // A null or empty code returns at once and the callback is never called.
        if(TextUtils.isEmpty(code)){
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        hashMap.put("timestamp", timestamp);
        hashMap.put("name", "android");
        hashMap.put("code", code);
        hashMap.put("appChannel", WalletTheme.skinName);
        // Signed before the JSON body is built, so the signature covers the four fields but not
        // itself; the body repeats the same four values with the same timestamp.
        String sign = RequestSigner.sign(hashMap);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("name", "android");
            jsonObject.put("code", code);
            jsonObject.put("appChannel", WalletTheme.skinName);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getData(jsonObject.toString(),onHelpTextDetailData);
    }


    private static void getData(String jsonObjectString, final OnHelpTextDetailData onHelpTextDetailData) {
        try {
            HttpClient.getInstance().requestWithJson(ApiUrls.helpInfoUrl, jsonObjectString, new JsonCallback<HelpTextDetailResultBean>() {
                @Override
                public void onSuccess(HelpTextDetailResultBean helpTextDetailResultBean) {
                    // Each successful response logs the request body and URL at error level before
                    // the result is checked.
                    Logger2.error("getHelpTextDetailData",jsonObjectString);
                    Logger2.error("getHelpTextDetailData",ApiUrls.helpInfoUrl);
                    // Only a non-null response with code 200 and non-null data reaches the
                    // callback as is; every other case, including a transport error, delivers
                    // null.
                    if(helpTextDetailResultBean!=null&&helpTextDetailResultBean.getCode()==200&&helpTextDetailResultBean.getData()!=null){
                        if(onHelpTextDetailData!=null){
                            onHelpTextDetailData.onHelpTextDetail(helpTextDetailResultBean);
                        }
                    }else{
                        if(onHelpTextDetailData!=null){
                            onHelpTextDetailData.onHelpTextDetail(null);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    if (onHelpTextDetailData != null) {
                        onHelpTextDetailData.onHelpTextDetail(null);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnHelpTextDetailData{
        void onHelpTextDetail(HelpTextDetailResultBean helpTextDetailResultBean);
    }
}
