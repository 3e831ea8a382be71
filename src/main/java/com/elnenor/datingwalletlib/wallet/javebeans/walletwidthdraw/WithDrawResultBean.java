/*
 * Wraps a result code and a DataBean describing a withdrawal: the amount as a double, the apply
 * date-time as a String, the withdraw type, the holder's name, the account and a first flag.
 * Callers test isSuccess before reading getData, which is null until set.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw;

/** Wallet JSON bean: the fields its callers read and write. */
public class WithDrawResultBean {
    private int code;
    private WithDrawResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WithDrawResultBean.DataBean getData() {
        return data;
    }

    public void setData(WithDrawResultBean.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        // Only the exact value 200 is success; the default 0 and any other code give false.
        return code == 200;
    }

    public static class DataBean {
        /**
         * A double here, while WithDrawPostBean holds count as a String; nothing in these beans
         * converts between them.
         */
        private double withdrawCount;
        /**
         * Kept as a String; this bean does not parse it into a date type.
         */
        private String applyDateTime;
        private String withdrawType;
        private String withdrawUserName;
        private String withdrawAccount;
        /**
         * Defaults to false until set.
         */
        private boolean firstFlag;

        public double getWithdrawCount() {
            return withdrawCount;
        }

        public void setWithdrawCount(double withdrawCount) {
            this.withdrawCount = withdrawCount;
        }

        public String getApplyDateTime() {
            return applyDateTime;
        }

        public void setApplyDateTime(String applyDateTime) {
            this.applyDateTime = applyDateTime;
        }

        public String getWithdrawType() {
            return withdrawType;
        }

        public void setWithdrawType(String withdrawType) {
            this.withdrawType = withdrawType;
        }

        public String getWithdrawUserName() {
            return withdrawUserName;
        }

        public void setWithdrawUserName(String withdrawUserName) {
            this.withdrawUserName = withdrawUserName;
        }

        public String getWithdrawAccount() {
            return withdrawAccount;
        }

        public void setWithdrawAccount(String withdrawAccount) {
            this.withdrawAccount = withdrawAccount;
        }

        public boolean isFirstFlag() {
            return firstFlag;
        }

        public void setFirstFlag(boolean firstFlag) {
            this.firstFlag = firstFlag;
        }
    }
}
