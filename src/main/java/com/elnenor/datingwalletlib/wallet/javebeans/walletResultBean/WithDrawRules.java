/*
 * Wraps a result code and a DataBean of withdrawal limits: a maximum and a minimum amount, a list
 * of day numbers and an integer remaining time. Callers check isSuccess before reading getData,
 * which stays null until it is set.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.walletResultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WithDrawRules {
    private int code;
    private WithDrawRules.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WithDrawRules.DataBean getData() {
        return data;
    }

    public void setData(WithDrawRules.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        // Only the exact code 200 counts; any other value, including the default 0 of a bean never
        // filled, reports failure.
        return code == 200;
    }

    public static class DataBean {
        private double maxValue;
        private double minValue;
        /**
         * The getter returns the same list reference that was set, so changes made through it
         * alter this bean's data; it is null until set.
         */
        private java.util.List<Integer> withdrawDays;
        private int remainingTime;

        public double getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        public double getMinValue() {
            return minValue;
        }

        public void setMinValue(double minValue) {
            this.minValue = minValue;
        }

        public java.util.List<Integer> getWithdrawDays() {
            return withdrawDays;
        }

        public void setWithdrawDays(java.util.List<Integer> withdrawDays) {
            this.withdrawDays = withdrawDays;
        }

        public int getRemainingTime() {
            return remainingTime;
        }

        public void setRemainingTime(int remainingTime) {
            this.remainingTime = remainingTime;
        }
    }
}
