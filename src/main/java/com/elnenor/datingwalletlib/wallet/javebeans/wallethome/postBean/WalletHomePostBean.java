/*
 * Carries five String values for the wallet home request: user id, app channel, version code,
 * timestamp and sign. The version code and timestamp are held as Strings, not numbers, so any
 * formatting is left to the caller. No setter checks its value.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.postBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletHomePostBean {
    private String userId;
    private String appChannel;
    private String versionCode;
    private String timestamp;
    private String sign;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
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

    public WalletHomePostBean() {
    }

    /**
     * Arguments follow field order: userId, appChannel, versionCode, timestamp, then sign last.
     * All are Strings, so a misordered call still compiles.
     */
    public WalletHomePostBean(String userId, String appChannel, String versionCode, String timestamp, String sign) {
        this.userId = userId;
        this.appChannel = appChannel;
        this.versionCode = versionCode;
        this.timestamp = timestamp;
        this.sign = sign;
    }
}
