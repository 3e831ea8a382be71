package com.elnenor.datingwalletlib.mall.bean;

/** Wallet JSON bean: the fields its callers read and write. */
public class MallWithdrawBean {
    private String data;
    private boolean success;
    private int code;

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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
