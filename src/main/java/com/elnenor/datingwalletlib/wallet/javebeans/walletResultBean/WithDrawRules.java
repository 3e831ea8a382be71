package com.elnenor.datingwalletlib.wallet.javebeans.walletResultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WithDrawRules {
    private int code;
    private boolean success;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
