package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class PhoneResultBean {
    private int code;
    private String data;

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
}
