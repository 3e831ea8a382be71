package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingOrderCreateReq {
    private String timestamp;
    private String appChannel;
    private Integer appSystem;
    private String userId;
    private double balance;
    private double thirdAmount;
    private int paymentSystem;
    private String sign;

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

    public Integer getAppSystem() {
        return appSystem;
    }

    public void setAppSystem(Integer appSystem) {
        this.appSystem = appSystem;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getThirdAmount() {
        return thirdAmount;
    }

    public void setThirdAmount(double thirdAmount) {
        this.thirdAmount = thirdAmount;
    }

    public int getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(int paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public static class ProductListBean {
    }
}
