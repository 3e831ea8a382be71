/*
 * Runs a WeChat payment on a shared singleton. init stores the order number, appCode, sign and a
 * weak activity reference. pay fetches payment parameters from WeChatPayClient, and sendWxPay
 * turns them into a PayReq and sends it through the WeChat SDK. The outcome arrives later through
 * the flow listener registered with PayCallbacks, whose onVerify asks CheckRequester.checkWechat
 * to confirm the order. Failures reach the PayCallback as -1, and a missing parameter string as
 * 500.
 */
package com.elnenor.beautypaylibrary;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.beautypaylibrary.callback.CheckCallback;
import com.elnenor.beautypaylibrary.callback.PayCallback;
import com.elnenor.beautypaylibrary.callback.PayCallbacks;
import com.elnenor.beautypaylibrary.http.CheckRequester;
import com.elnenor.beautypaylibrary.payment.WeChatPayClient;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * desc   : 微信支付实际功能集合
 */
public class WeChatPayManager {

    private static volatile WeChatPayManager instance;
    private WeakReference<Activity> activityRef;
    /** 后台订单号 */
    private String orderNo;
    private String appCode;
    private String sign;
    /** 这是支付类型 */
    private PayType payType;
    /** 这是一个原始的一个 微信的接口 */
    private IWXAPI wxApi;

    public static WeChatPayManager getInstance() {
        if (instance == null) {
            synchronized (WeChatPayManager.class) {
                if (instance == null) {
                    instance = new WeChatPayManager();
                }
            }
        }
        return instance;
    }

    private WeChatPayManager() {
    }

    /**
     * 初始化 WeChatPayManager 需要的参数
     *
     * @param orderNo  订单号
     * @param appCode  应用code
     * @param activity activity
     * @param sign     sign
     * @param payType  支付类型
     */
    public void init(@NonNull String orderNo, @NonNull String appCode, Activity activity, @NonNull String sign,
                     PayType payType) {
        this.orderNo = orderNo;
        this.appCode = appCode;
        this.sign = sign;
        this.payType = payType;
        activityRef = new WeakReference<>(activity);
    }

    /** 调用微信的接口 */
    public void sendWxPay(String param, PayCallback callback) {
        // Needs init first, as activityRef is set only there. If the activity has been collected,
        // nothing is sent and no callback fires.
        Activity activity = activityRef.get();
        if (activity != null) {
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, null);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
            PayReq request = new PayReq();

            try {
                // param must be JSON object text. Malformed text throws and the catch below
                // reports it as -1, while a missing key becomes an empty string through optString.
                JSONObject json = new JSONObject(param);
                request.appId = json.optString("appid");
                request.partnerId = json.optString("partnerid");
                request.prepayId = json.optString("prepayid");
                request.packageValue = json.optString("packagestr");
                request.nonceStr = json.optString("noncestr");
                request.timeStamp = json.optString("timestamp");
                request.sign = json.optString("sign");
                // sendReq runs on its own thread; the outcome reaches the callback only through
                // the flow listener registered next.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        wxApi.sendReq(request);
                    }
                }).start();
                PayCallbacks.getInstance().setFlowListener(new PayCallbacks.PayFlowListener() {
                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onResult(-1, PayType.WEICAHT);
                        }
                    }

                    @Override
                    public void onVerify() {
                        // A verified result is confirmed on the server by order number. A server
                        // or network failure gives -1, and only a successful check gives
                        // onSuccess.
                        new CheckRequester().checkWechat(orderNo, new CheckCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                if (callback != null) {
                                    callback.onResult(-1, PayType.WEICAHT);
                                }
                            }

                            @Override
                            public void onNetworkFailure(Call call, Exception e) {
                                if (callback != null) {
                                    callback.onResult(-1, PayType.WEICAHT);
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

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.cancel();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(-1, PayType.WEICAHT);
                }
            }
        }
    }

    /** 外部调起微信的方法 */
    public void pay(PayCallback callback) {
        // Arguments go in the order appCode, orderNo, sign. An empty or null parameter string
        // gives result 500 and nothing is sent to WeChat.
        WeChatPayClient.requestSign(appCode, orderNo, sign, new WeChatPayClient.WeChatSignCallback() {
            @Override
            public void onSignResult(String param) {
                if (!TextUtils.isEmpty(param)) {
                    sendWxPay(param, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(500, PayType.WEICAHT);
                    }
                    Logger2.logError("请求微信的支付参数为空");
                }
            }
        });
    }

}
