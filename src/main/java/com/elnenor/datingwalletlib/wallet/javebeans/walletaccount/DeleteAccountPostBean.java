/*
 * Carries four String values for deleting an account: user id, sign, timestamp and withdraw type.
 * They are set through the setters or the four-argument constructor, with no checks.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.walletaccount;

/** Wallet JSON bean: the fields its callers read and write. */
public class DeleteAccountPostBean {
    private String userId;
    private String sign;
    private String timestamp;
    private String withdrawType;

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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getWithdrawType() {
        return withdrawType;
    }

    public void setWithdrawType(String withdrawType) {
        this.withdrawType = withdrawType;
    }

    public DeleteAccountPostBean() {
    }

    /**
     * Here withdrawType comes last, after sign and timestamp, unlike CreateAccountPostBean, where
     * it comes before them. All four are Strings, so a misordered call still compiles.
     */
    public DeleteAccountPostBean(String userId, String sign, String timestamp, String withdrawType) {
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
        this.withdrawType = withdrawType;
    }
}
