package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletInfoBean {
    private int code;
    private WalletInfoBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public WalletInfoBean.DataBean getData() {
        return data;
    }

    public void setData(WalletInfoBean.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        private double balance;

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }
    }
}
