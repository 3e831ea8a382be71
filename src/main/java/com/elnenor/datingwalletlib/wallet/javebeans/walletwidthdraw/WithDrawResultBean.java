package com.elnenor.datingwalletlib.wallet.javebeans.walletwidthdraw;

/** Wallet JSON bean: the fields its callers read and write. */
public class WithDrawResultBean {
    private boolean success;
    private int code;
    private WithDrawResultBean.DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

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

    public static class DataBean {
    }
}
