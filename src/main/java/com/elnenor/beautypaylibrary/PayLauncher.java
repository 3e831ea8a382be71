/*
 * Collects a payment request through Builder and, on start, sends it down one of three routes
 * chosen by PayType: the Alipay manager, the WeChat helper, or an activity launched with the
 * signed string as an extra. The WeChatPayCallback set with setListener receives the outcome on
 * every route, so it must be set before start. A payType left unset makes the enum switch throw a
 * NullPointerException.
 */
package com.elnenor.beautypaylibrary;

import android.app.Activity;
import android.content.Intent;

import com.elnenor.beautypaylibrary.callback.PayCallbacks;
import com.elnenor.beautypaylibrary.callback.WeChatPayCallback;

public class PayLauncher {

    private WeChatPayCallback listener;
    private PayType payType;
    private String signedParam;
    private String tradeNo;

    private Activity activity;

    /**
     * The listener is not part of the builder; set it on the built launcher before calling start.
     */
    public void setListener(WeChatPayCallback listener) {
        this.listener = listener;
    }

    public void start() {
        switch (payType) {
            case ALIPAY:
                // The Alipay and WeChat routes hand the same signed string to their handlers; only
                // the WeChat route also needs the trade number for the later backend check.
                AliPayManager.getInstance(signedParam).attachActivity(activity).pay(listener);
                break;
            case WEICAHT:
                WeChatPay.create(signedParam).setActivity(activity).setTradeNo(tradeNo).pay(listener);
                break;
            case YIWANGTONG:
                // The activity receives the signed string under the key signedParam, and its
                // result comes back through the shared PayCallbacks listener registered below.
                Intent intent = new Intent(activity, NetPayActivity.class);
                intent.putExtra("signedParam", signedParam);
                activity.startActivity(intent);
                // On this route confirm is forwarded to onSuccess and cancel to cancel; onFailure
                // is not called here.
                PayCallbacks.getInstance().setListener(new PayCallbacks.PayStateListener() {
                    @Override
                    public void onConfirm() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        listener.cancel();
                    }
                });
                break;
            default:
                new IllegalArgumentException("cannot find payType");
                break;
        }
    }

    /**
     * Copies the four builder values; the listener stays null until setListener is called.
     */
    private PayLauncher(Builder builder) {
        payType = builder.payType;
        signedParam = builder.signedParam;
        activity = builder.activity;
        tradeNo = builder.tradeNo;
    }


    public static class Builder {
        private PayType payType;
        private String signedParam;
        private Activity activity;
        private String tradeNo;


        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PayLauncher build() {
            return new PayLauncher(this);
        }


        public Builder setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
            return this;
        }

        public Builder setPayType(PayType payType) {
            this.payType = payType;
            return this;
        }

        /**
         * The string is passed unchanged to the chosen route; the WeChat route parses it as a JSON
         * object.
         */
        public Builder setSignedParam(String singedParam) {
            this.signedParam = singedParam;
            return this;
        }
    }
}
