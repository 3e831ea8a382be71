package com.elnenor.datingwalletlib.wallet.javebeans.walletsetting;

/** Wallet JSON bean: the fields its callers read and write. */
public class SettingResultBean {
    private String data;
    private int code;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
