/*
 * Holds seven values as a mutable bean: six strings for the receiver, the app and an extra
 * payload, and an integer type. Callers fill it field by field through the setters or all at once
 * through the seven-argument constructor. No setter checks or converts its value.
 */
package com.elnenor.datingwalletlib.wallet.javebeans;

/** Wallet JSON bean: the fields its callers read and write. */
public class MissionStoreSPParams {
    private String appName;
    private String receiverId;
    private String appVersion;
    private String receiverName;
    private String receiverIcon;
    private String extra;
    private int type;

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

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverIcon() {
        return receiverIcon;
    }

    public void setReceiverIcon(String receiverIcon) {
        this.receiverIcon = receiverIcon;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MissionStoreSPParams() {
    }

    /**
     * Arguments come in a different order from the field declarations: receiverId first,
     * appVersion last, and type between extra and appVersion. Six of them are Strings, so swapped
     * arguments still compile; match this order at each call.
     */
    public MissionStoreSPParams(String receiverId, String appName, String receiverName, String receiverIcon, String extra, int type, String appVersion) {
        this.receiverId = receiverId;
        this.appName = appName;
        this.receiverName = receiverName;
        this.receiverIcon = receiverIcon;
        this.extra = extra;
        this.type = type;
        this.appVersion = appVersion;
    }
}
