/*
 * Holds the response that prepares payment for an order: a status code and a DataBean with the
 * order id, cost, deposit time, a first-time flag and two signed parameter strings. Callers check
 * isSuccess before reading data, which is null until set.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingReqSecretSignPay {
    private BudsRechargingReqSecretSignPay.DataBean data;
    private int code;

    public BudsRechargingReqSecretSignPay.DataBean getData() {
        return data;
    }

    public void setData(BudsRechargingReqSecretSignPay.DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        /**
         * firstFlag is a String here, while BudsRechargingList and BudsRechargingOrderCreateReq
         * hold it as a boolean, so it must be compared as text.
         */
        private String firstFlag;
        private double costRealMoney;
        private String depositTime;
        /**
         * signedParam and weichatpaySignedParamObj are both plain strings that this class neither
         * parses nor checks.
         */
        private String signedParam;
        private String weichatpaySignedParamObj;
        /**
         * orderId is a primitive long, so it reads 0 when not set.
         * BudsRechargingReqSecretSignPayReq sends the order id as a String instead.
         */
        private long orderId;

        public String getFirstFlag() {
            return firstFlag;
        }

        public void setFirstFlag(String firstFlag) {
            this.firstFlag = firstFlag;
        }

        public double getCostRealMoney() {
            return costRealMoney;
        }

        public void setCostRealMoney(double costRealMoney) {
            this.costRealMoney = costRealMoney;
        }

        public String getDepositTime() {
            return depositTime;
        }

        public void setDepositTime(String depositTime) {
            this.depositTime = depositTime;
        }

        public String getSignedParam() {
            return signedParam;
        }

        public void setSignedParam(String signedParam) {
            this.signedParam = signedParam;
        }

        public String getWeichatpaySignedParamObj() {
            return weichatpaySignedParamObj;
        }

        public void setWeichatpaySignedParamObj(String weichatpaySignedParamObj) {
            this.weichatpaySignedParamObj = weichatpaySignedParamObj;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }
    }
}
