/*
 * Carries the recharge list request: timestamp, app system, user id and sign, all as strings. It
 * can be filled field by field through the setters or all at once through the four-argument
 * constructor.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingListReq {
    private String timestamp;
    private String appSystem;
    private String userId;
    private String sign;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppSystem() {
        return appSystem;
    }

    public void setAppSystem(String appSystem) {
        this.appSystem = appSystem;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public BudsRechargingListReq() {
    }

    /**
     * Arguments go in the order timestamp, appSystem, userId, sign. All four are String, so
     * swapping two of them still compiles.
     */
    public BudsRechargingListReq(String timestamp, String appSystem, String userId, String sign) {
        this.timestamp = timestamp;
        this.appSystem = appSystem;
        this.userId = userId;
        this.sign = sign;
    }
}
