/*
 * Runs an Alipay payment in two steps on a shared singleton. init stores the order data and a weak
 * reference to the activity. pay then asks AliPaySignClient for a signed order string and passes
 * it to runAlipayTask, which drives the Alipay SDK on a worker thread. runAlipayTask sorts the
 * returned status into a cancel, a direct result code, or a server check through notifyResult. All
 * callers of getInstance share these fields, so a second init before pay replaces the first order.
 */
package com.elnenor.beautypaylibrary;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.beautypaylibrary.callback.CheckCallback;
import com.elnenor.beautypaylibrary.callback.PayCallback;
import com.elnenor.beautypaylibrary.http.CheckRequester;
import com.elnenor.beautypaylibrary.payment.AliPaySignClient;
import com.elnenor.beautypaylibrary.model.AlipayResult;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * desc   : 支付宝调起支付宝模块的工具类
 */
public class AliPayGzManager {
    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly built
     * instance.
     */
    private static volatile AliPayGzManager instance;
    private String orderInfo;
    private String orderId;
    private String sourceType;
    /** 可以在activity销毁的时候进行自动的引用清除 */
    private WeakReference<Activity> activityRef;
    // 支付方式
    private PayType payType;

    public static AliPayGzManager getInstance() {
        if (instance == null) {
            synchronized (AliPayGzManager.class) {
                if (instance == null) {
                    instance = new AliPayGzManager();
                }
            }
        }
        return instance;
    }

    private AliPayGzManager() {
    }

    /**
     * Needs init to have run, since activityRef is set only there. If the activity has been
     * collected, nothing runs and the callback is never called.
     */
    private void runAlipayTask(String orderInfo, PayCallback callback) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // payV2 blocks until the Alipay flow ends, so it runs off the calling thread. The
            // cancel and onResult calls below therefore arrive on this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    AlipayResult payResult = new AlipayResult(result);
                    String resultInfo = payResult.getMemo();
                    String resultStatus = payResult.getResultStatus();
                    String resultJson = payResult.getResult();
                    // 判断resultStatus是否为"9000"则为成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyResult(resultInfo, resultStatus, resultJson, "alipay", callback);
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if (callback != null) {
                                callback.cancel();
                            }
                        } else if (!TextUtils.equals(resultStatus, "6001") && !TextUtils.equals(resultStatus, "6004")) {
                            if (callback != null && !TextUtils.isEmpty(resultStatus)) {
                                callback.onResult(Integer.valueOf(resultStatus), payType);
                            }
                        } else {
                            notifyResult(resultInfo, resultStatus, resultJson, "alipay", callback);
                        }
                    }
                    Logger2.logDebug("BeautyGzAliPayTask", "run: resultStatus = " + resultStatus);
                }
            }).start();
        }
    }


    /**
     * Both failure paths report the original Alipay status through onResult, so a failed check
     * after 9000 still returns 9000; only a successful check yields onSuccess.
     */
    private void notifyResult(String resultInfo, String resultStatus, String resultJson, String payChannel, PayCallback callback) {
        new CheckRequester().checkAlipay(resultJson, resultStatus, resultInfo, payChannel, new CheckCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (callback != null && !TextUtils.isEmpty(resultStatus)) {
                    callback.onResult(Integer.valueOf(resultStatus), payType);
                }
            }

            @Override
            public void onNetworkFailure(Call call, Exception e) {
                if (callback != null && !TextUtils.isEmpty(resultStatus)) {
                    callback.onResult(Integer.valueOf(resultStatus), payType);
                }
            }

            @Override
            public void onSuccess(Call call, Response response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 初始化 AliPayGzManager 需要的参数
     *
     * @param orderInfo  订单信息
     * @param appCode    应用code
     * @param activity   activity
     * @param sign       sign
     * @param payType    支付类型
     */
    public void init(@NonNull String orderInfo, @NonNull String appCode, Activity activity, @NonNull String sign,
                     PayType payType) {
        // appCode is kept in orderId and sign in sourceType. pay passes them to requestSign in the
        // order orderId, orderInfo, sourceType.
        this.orderInfo = orderInfo;
        this.orderId = appCode;
        this.sourceType = sign;
        this.payType = payType;
        activityRef = new WeakReference<>(activity);
    }

    /** 外部调起支付宝的方法 */
    public void pay(PayCallback callback) {
        // An empty or null signed string is reported as 500 with PayType.ALIPAY rather than the
        // stored payType, and the Alipay SDK is not started.
        AliPaySignClient.requestSign(orderId, orderInfo, sourceType, new AliPaySignClient.AliPaySignCallback() {
            @Override
            public void onSignResult(String orderString) {
                if (!TextUtils.isEmpty(orderString)) {
                    runAlipayTask(orderString, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(500, PayType.ALIPAY);
                    }
                    Logger2.logError("请求支付宝参数为空 param 出现问题");
                }
            }
        });
    }

}
