/*
 * Carries four String values for the settings request: user id, withdraw type, timestamp and sign.
 * The setters store values as given, and nothing here computes the sign or the timestamp.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.walletsetting;

/** Wallet JSON bean: the fields its callers read and write. */
public class SettingPostBean {
    private String userId;
    private String withdrawType;
    private String timestamp;
    private String sign;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWithdrawType() {
        return withdrawType;
    }

    public void setWithdrawType(String withdrawType) {
        this.withdrawType = withdrawType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public SettingPostBean() {
    }

    /**
     * Order is userId, withdrawType, timestamp, sign. Sign comes last here, while
     * DeleteAccountPostBean takes sign before timestamp, so check each bean's order.
     */
    public SettingPostBean(String userId, String withdrawType, String timestamp, String sign) {
        this.userId = userId;
        this.withdrawType = withdrawType;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
