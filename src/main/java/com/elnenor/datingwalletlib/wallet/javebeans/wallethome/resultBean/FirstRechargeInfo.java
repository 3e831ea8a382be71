/*
 * Wraps a result code and a DataBean with a boolean flag and a double discount; isSuccess tells
 * whether the code marks success.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class FirstRechargeInfo {
    private int code;
    private FirstRechargeInfo.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public FirstRechargeInfo.DataBean getData() {
        return data;
    }

    public void setData(FirstRechargeInfo.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        // Only exactly 200 is success; a bean never filled keeps code 0 and reports failure.
        return code == 200;
    }

    public static class DataBean {
        /**
         * The flag defaults to false and discount to 0.0 until something sets them.
         */
        private boolean flag;
        private double discount;

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }
}
