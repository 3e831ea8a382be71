/*
 * Launches Alipay with an already signed order string and reports the outcome to a
 * WeChatPayCallback. getInstance stores the string on the shared singleton, attachActivity
 * supplies the activity, and pay runs the SDK on a worker thread. Statuses that need confirmation
 * go to reportPayResult, which calls CheckRequester.checkSocialAlipay and maps its answer to
 * onSuccess or onFailure. Calls must come in the order getInstance, attachActivity, pay.
 */
package com.elnenor.beautypaylibrary;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.beautypaylibrary.callback.CheckCallback;
import com.elnenor.beautypaylibrary.callback.WeChatPayCallback;
import com.elnenor.beautypaylibrary.http.CheckRequester;
import com.elnenor.beautypaylibrary.model.AlipayResult;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

/**
 * desc   : 支付宝调起支付宝模块的工具类
 */
public class AliPayManager {
    private static volatile AliPayManager instance;
    /** 支付宝支付的参数 */
    private String signParam;
    /** 可以在activity销毁的时候进行自动的引用清除 */
    private WeakReference<Activity> activityRef;

    /**
     * Every call overwrites signParam on the one shared instance, so the next pay uses the most
     * recent caller's string. A null argument throws NullPointerException with this message before
     * any state changes.
     */
    public static AliPayManager getInstance(@NonNull String signParam) {
        Objects.requireNonNull(signParam, "signParam of alipay cannot be null: alipay 签名串不能为空");
        if (instance == null) {
            synchronized (AliPayManager.class) {
                if (instance == null) {
                    instance = new AliPayManager();
                }
            }
        }
        instance.signParam = signParam;
        return instance;
    }

    private AliPayManager() {
    }

    /**
     * Server and network failures both become onFailure with no status, so the caller cannot tell
     * them apart; only a successful check gives onSuccess.
     */
    private void reportPayResult(String successMsg, String resultStatus,String resultJson,
                                 String payChannel, WeChatPayCallback callback){
        new CheckRequester().checkSocialAlipay(resultJson, resultStatus,successMsg, payChannel, new CheckCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null){
                    callback.onFailure();
                }
            }

            @Override
            public void onNetworkFailure(Call call, Exception e) {
                if (callback != null){
                    callback.onFailure();
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {
                if (callback != null){
                    callback.onSuccess();
                }
            }
        });
    }

    /** 设置调起支付时使用的activity */
    public AliPayManager attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        return this;
    }

    /**
     * attachActivity must be called first, as activityRef is set only there. If the activity has
     * been collected, pay does nothing and no callback fires.
     */
    public void pay(WeChatPayCallback callback) {
        Activity activity = activityRef.get();
        // Copying the field into a local before the thread starts pins the string, so a
        // getInstance call made while Alipay is open does not change this payment.
        final String sign = signParam;
        if (activity != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(sign, true);
                    AlipayResult payResult = new AlipayResult(result);
                    String resultInfo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    String resultJson = payResult.getResult();
                    // "9000" 为成功，"6001" 为取消，"8000"/"6004" 需要向后台确认，其他的按失败处理
                    if (TextUtils.equals(resultStatus, "9000")) {
                        reportPayResult(resultInfo,resultStatus,resultJson,"alipay",callback);
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if (callback != null){
                                callback.cancel();
                            }
                        } else if (TextUtils.equals(resultStatus,"8000") || TextUtils.equals(resultStatus,"6004")){
                            reportPayResult(resultInfo,resultStatus,resultJson,"alipay",callback);
                        }else{
                            if (callback != null){
                                callback.onFailure();
                            }
                        }
                    }
                    Logger2.logDebug("BeautyAliPayTask", "run: resultStatus = " + resultStatus);
                }
            }).start();
        }
    }
}
