/*
 * Routes a payment to the Alipay or WeChat singleton in two calls. startPay passes the order data
 * and activity to the chosen manager's init, and queryPay later calls that manager's pay with the
 * callback. Both calls must name the same payType, since each one touches only the manager it
 * selects.
 */
package com.elnenor.beautypaylibrary;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.elnenor.beautypaylibrary.callback.PayCallback;

/**
 * desc   : 支付逻辑的总控类
 */
public class PayManager {
    /** 单例模式 */
    private static volatile PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    private PayManager() {
    }

    /** 当前是走那个支付类型 */
    private PayType payType;
    /**
     * 启动 不同类型的支付
     *
     * @param orderParam  支付宝 -> 订单信息  微信 -> 后台订单号
     * @param orderSignParam  请求签名时使用的参数
     * @param param1  该参数无效
     * @param param2  该参数无效
     * @param cardParam 请求签名时使用的 sign
     * @param activity 使用微信和支付宝的时候需要 activity
     * @param payType 支付方式
     */
    public void startPay(@NonNull String orderParam, @NonNull String orderSignParam, String param1, Activity activity, String param2, @NonNull String cardParam, PayType payType) {
        // param1 and param2 are never read. The other values reach init in the order orderParam,
        // orderSignParam, activity, cardParam.
        this.payType = payType;
        switch (payType) {
            case ALIPAY:
                AliPayGzManager.getInstance().init(orderParam, orderSignParam, activity, cardParam, payType);
                break;
            case WEICAHT:
                WeChatPayManager.getInstance().init(orderParam, orderSignParam, activity, cardParam, payType);
                break;
            default:
                break;
        }
    }

    /** 发起支付的方法 */
    public void queryPay(PayCallback callback, PayType payType) {
        switch (payType) {
            case ALIPAY:
                AliPayGzManager.getInstance().pay(callback);
                break;
            case WEICAHT:
                WeChatPayManager.getInstance().pay(callback);
                break;
            // Any other pay type starts nothing, and the callback is never called.
            default:
                break;
        }
    }

}
