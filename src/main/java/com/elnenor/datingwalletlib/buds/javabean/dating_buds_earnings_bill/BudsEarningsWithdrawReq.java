/*
 * Carries the fields of a withdrawal request: app system and channel, a timestamp string, the user
 * id, the amount to withdraw and a sign string. Every field has a plain getter and setter, and
 * nothing is checked or computed here, so callers must fill all of them before the object is sent.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsWithdrawReq {
    /**
     * appSystem is a boxed Integer and stays null until set, unlike withdrawMoney, which starts at
     * 0.0.
     */
    private Integer appSystem;
    private String appChannel;
    private String timestamp;
    private String userId;
    private double withdrawMoney;
    private String sign;

    public Integer getAppSystem() {
        return appSystem;
    }

    public void setAppSystem(Integer appSystem) {
        this.appSystem = appSystem;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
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

    public double getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(double withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
