package com.elnenor.datingwalletlib.wallet.javebeans;

/** Wallet JSON bean: the fields its callers read and write. */
public class MissionStoreSPParams {
    private String appName;
    private String receiverId;
    private String appVersion;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
