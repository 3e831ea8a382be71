/*
 * Carries a recharge order request: app identity, timestamp, user id, a balance part and a
 * third-party amount part of the payment, a payment system number, a sign, a first-time flag and a
 * list of products. Each ProductListBean names one product id, how many of it and its reward
 * number. Every field has a plain getter and setter. Nothing here checks that the amounts add up
 * or that the list is filled.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingOrderCreateReq {
    private String timestamp;
    private String appChannel;
    private Integer appSystem;
    private String userId;
    /**
     * balance and thirdAmount are separate doubles. This class does not relate them to each other
     * or to the product list, so the caller sets both.
     */
    private double balance;
    private double thirdAmount;
    private int paymentSystem;
    private String sign;
    /**
     * Typed as ArrayList rather than List, so callers must pass that exact implementation. It
     * stays null until set.
     */
    private java.util.ArrayList<ProductListBean> productList;
    private boolean firstFlag;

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

    public java.util.ArrayList<ProductListBean> getProductList() {
        return productList;
    }

    public void setProductList(java.util.ArrayList<ProductListBean> productList) {
        this.productList = productList;
    }

    public boolean isFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    public static class ProductListBean {
        /**
         * number is a primitive int starting at 0, while productId and rewardNumber are strings
         * that start as null.
         */
        private int number;
        private String productId;
        private String rewardNumber;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getRewardNumber() {
            return rewardNumber;
        }

        public void setRewardNumber(String rewardNumber) {
            this.rewardNumber = rewardNumber;
        }
    }
}
