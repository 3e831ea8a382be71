/*
 * Starts a WeChat payment from a signed JSON order and reports the outcome to a WeChatPayCallback.
 * create returns one shared instance and replaces its order string each call, while the trade
 * number and activity persist until set again. pay parses the order into a PayReq, sends it on a
 * new thread and then registers a flow listener on PayCallbacks. When that listener reports
 * verification, the trade number is checked with the backend through CheckRequester and the check
 * result becomes the callback's success or failure. Calls go create, setActivity, setTradeNo, then
 * pay.
 */
package com.elnenor.beautypaylibrary;

import android.app.Activity;

import com.elnenor.beautypaylibrary.http.CheckRequester;
import com.elnenor.beautypaylibrary.callback.CheckCallback;
import com.elnenor.beautypaylibrary.callback.PayCallbacks;
import com.elnenor.beautypaylibrary.callback.WeChatPayCallback;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WeChatPay {
    /**
     * Held weakly so the shared instance does not keep a finished activity alive; setActivity must
     * be called before pay.
     */
    private WeakReference<Activity> activityRef;
    private IWXAPI wxApi;
    private String signParam;
    private static final String logTag = "g";
    private String tradeNo;
    /**
     * volatile so the double-checked locking in create publishes a fully built instance.
     */
    private static volatile WeChatPay instance;

    private WeChatPay() {

    }

    private static void requireSignParam(String signParam) {
        Objects.requireNonNull(signParam, "signParam of wechat cannot be null: wechat 签名串不能为空");
    }

    /**
     * Checks first, so a null string throws before any instance is built or changed.
     */
    public static WeChatPay create(String signParam) {
        requireSignParam(signParam);
        if (instance == null) {
            synchronized (WeChatPay.class) {
                if (instance == null) {
                    instance = new WeChatPay();

                }
            }
        }
        // Assigned outside the lock on every call, so each create replaces the order string of the
        // previous one on the single instance.
        instance.signParam = signParam;
        return instance;
    }

    public WeChatPay setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public WeChatPay setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        return this;
    }

    public void pay(WeChatPayCallback callback) {
        final Activity act = activityRef.get();
        // A collected activity ends pay silently: no request is sent and the callback hears
        // nothing.
        if (act == null)
            return;
        // The API object is created and registered once, with the first activity that reaches pay,
        // and reused on later payments.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(act, null);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        final PayReq req = new PayReq();
        try {
            // Fields are read with optString, so a missing key does not throw; only a string that
            // is not a JSON object reaches the catch.
            JSONObject orderJson = new JSONObject(this.signParam);
            req.appId = orderJson.optString("appid");
            req.partnerId = orderJson.optString("partnerid");
            req.prepayId = orderJson.optString("prepayid");
            // The order carries the package value under the key packagestr.
            req.packageValue = orderJson.optString("packagestr");
            req.nonceStr = orderJson.optString("noncestr");
            req.timeStamp = orderJson.optString("timestamp");
            req.sign = orderJson.optString("sign");
            // sendReq runs on its own thread, so pay continues at once and the flow listener below
            // is registered after that thread is started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wxApi.sendReq(req);
                }
            }).start();
            Logger2.debug(logTag, "start:   >> appId\t" + req.appId);
            Logger2.debug(logTag, "start: >> partnerId\t" + req.partnerId);
            Logger2.debug(logTag, "start: >> prepayId\t" + req.prepayId);
            Logger2.debug(logTag, "start: >> packageValue\t" + req.packageValue);
            Logger2.debug(logTag, "start: >> nonceStr\t" + req.nonceStr);
            Logger2.debug(logTag, "start: >> sign  \t " + req.sign);
            // the payment result is delivered later through PayCallbacks
            PayCallbacks.getInstance().setFlowListener(new PayCallbacks.PayFlowListener() {
                @Override
                public void onVerify() {
                    // A verified payment counts as success only once the backend confirms the
                    // trade number; both failure kinds of the check map to the same onFailure.
                    CheckRequester checkRequester = new CheckRequester();
                    checkRequester.checkSocialWechat(
                            tradeNo,
                            new CheckCallback() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }

                                @Override
                                public void onNetworkFailure(Call call, Exception e) {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }

                                @Override
                                public void onSuccess(Call call, Response response) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            }
                    );
                }

                @Override
                public void onFailure() {
                    // Failure and cancel reported by the flow skip the backend check and reach the
                    // callback directly.
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.cancel();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception in the try, such as an unparseable order string, reports onFailure;
            // when it happens before setFlowListener no flow listener is registered for this
            // payment.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
            Logger2.error(logTag, "start: >>>>>payWeChat>>>>> " + e.getMessage());
        }


    }
}
