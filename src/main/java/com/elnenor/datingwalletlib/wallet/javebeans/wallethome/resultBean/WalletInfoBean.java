package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletInfoBean {
    private int code;
    private String data;
    private boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
