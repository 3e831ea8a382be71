/*
 * Wraps a result code and a DataBean with the stored withdrawal account and its holder's name.
 * Callers read getData only after isSuccess, and data stays null until it is set.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.walletaccount;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletAccountResultBean {
    private int code;
    private WalletAccountResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WalletAccountResultBean.DataBean getData() {
        return data;
    }

    public void setData(WalletAccountResultBean.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        // Success means code is exactly 200; the default 0 of an unfilled bean counts as failure.
        return code == 200;
    }

    /**
     * Both values are Strings and are null until set.
     */
    public static class DataBean {
        private String withdrawAccount;
        private String withdrawUserName;

        public String getWithdrawAccount() {
            return withdrawAccount;
        }

        public void setWithdrawAccount(String withdrawAccount) {
            this.withdrawAccount = withdrawAccount;
        }

        public String getWithdrawUserName() {
            return withdrawUserName;
        }

        public void setWithdrawUserName(String withdrawUserName) {
            this.withdrawUserName = withdrawUserName;
        }
    }
}
