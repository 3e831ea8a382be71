/*
 * Carries the request for a signed payment: order id, sign, timestamp and user id, each a String
 * with a plain getter and setter.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingReqSecretSignPayReq {
    /**
     * orderId is a String here, while the matching response holds a long, so callers convert
     * between the two.
     */
    private String orderId;
    private String sign;
    private String timestamp;
    private String userId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
