/*
 * Request body naming coupon instances by id, along with sign, timestamp, app channel and user id
 * strings. It is filled either through setters or through one constructor in field order.
 */
package com.elnenor.datingwalletlib.coupon.javabean.request;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCouponsDeleteJson {
    private String sign;
    private String timestamp;
    private String appChannel;
    private String userId;
    /**
     * Boxed integers, so entries may be null. The setter, getter and constructor keep the caller's
     * array itself, so later writes to that array show in the bean.
     */
    private Integer[] couponInstanceIds;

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

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer[] getCouponInstanceIds() {
        return couponInstanceIds;
    }

    public void setCouponInstanceIds(Integer[] couponInstanceIds) {
        this.couponInstanceIds = couponInstanceIds;
    }

    public JBCouponsDeleteJson() {
    }

    public JBCouponsDeleteJson(String sign, String timestamp, String appChannel, String userId, Integer[] couponInstanceIds) {
        this.sign = sign;
        this.timestamp = timestamp;
        this.appChannel = appChannel;
        this.userId = userId;
        this.couponInstanceIds = couponInstanceIds;
    }
}
