/*
 * Carries a failed-recharge report: an order id, a user id, a timestamp string and a sign string,
 * each with a plain getter and setter.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingFailedReq {
    private String timestamp;
    /**
     * orderId and userId are boxed Long values, so each stays null until its setter is called.
     */
    private Long orderId;
    private String sign;
    private Long userId;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
