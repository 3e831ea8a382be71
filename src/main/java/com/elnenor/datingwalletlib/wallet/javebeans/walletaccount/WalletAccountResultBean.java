package com.elnenor.datingwalletlib.wallet.javebeans.walletaccount;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletAccountResultBean {
    private int code;
    private WalletAccountResultBean.DataBean data;
    private boolean success;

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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean {
    }
}
