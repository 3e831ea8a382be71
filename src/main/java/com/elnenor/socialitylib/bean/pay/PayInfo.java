/*
 * Reads a payment record from a JSONObject and reports whether the payment succeeded. fromJSON
 * copies each optional key into the public fields, and the int codes for way and status are listed
 * in the nested PayWay and PayStatus annotations.
 */
package com.elnenor.socialitylib.bean.pay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayInfo {
    /**
     * 支付方式
     */
    @PayWay
    public int way;
    /**
     * 支付状态
     */
    @PayStatus
    public int status;
    /**
     * 支付流水号
     */
    @Nullable
    public String serialNumber;
    /**
     * 支付金额
     */
    @Nullable
    public String price;
    /**
     * 支付时间
     */
    @Nullable
    public String time;

    /**
     * Absent keys keep their defaults: way and status stay 0, so status reads as NOT_PAY, and the
     * strings stay null. A present key whose value cannot be read throws JSONException, and the
     * partly filled object is dropped, so {"pay_status":"x"} returns null.
     */
    public static @Nullable PayInfo fromJSON(@NonNull JSONObject jsonObject) {
        PayInfo payInfo = new PayInfo();
        try {
            // pay_way wins when both keys are present; pay_type is read only as a fallback.
            if (jsonObject.has("pay_way")) {
                payInfo.way = jsonObject.getInt("pay_way");
            } else if (jsonObject.has("pay_type")) {
                payInfo.way = jsonObject.getInt("pay_type");
            }
            if (jsonObject.has("pay_status")) {
                payInfo.status = jsonObject.getInt("pay_status");
            }
            if (jsonObject.has("pay_serial_number")) {
                payInfo.serialNumber = jsonObject.getString("pay_serial_number");
            }
            if (jsonObject.has("pay_price")) {
                payInfo.price = jsonObject.getString("pay_price");
            }
            if (jsonObject.has("pay_time")) {
                payInfo.time = jsonObject.getString("pay_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payInfo = null;
        }
        return payInfo;
    }

    public boolean isPay() {
        return false;
    }

    public boolean isPayCompleted() {
        // Only status 2 counts, so a confirming status of 1 or a refund of 4 gives false.
        return status == PayStatus.PAY_SUCCESS;
    }

    /**
     * Source retention means these codes are not enforced at runtime, and fromJSON stores any int
     * it receives.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PayWay {
        /**
         * 支付宝
         */
        int ALIPAY = 1;
        /**
         * 微信
         */
        int WECHAT = 2;
        /**
         * 华为
         */
        int HUAWEI = 5;
        /**
         * 谷歌
         */
        int GOOGLE = 6;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayStatus {
        /**
         * 未支付
         */
        int NOT_PAY = 0;
        /**
         * 支付确认中
         */
        int PAY_CONFIRMING = 1;
        /**
         * 成功
         */
        int PAY_SUCCESS = 2;
        /**
         * 失败
         */
        int PAY_FAIL = 3;
        /**
         * 退款
         */
        int REFUND = 4;
    }
}
