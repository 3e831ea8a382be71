package com.elnenor.datingwalletlib.mall.bean;

/** Wallet JSON bean: the fields its callers read and write. */
public class MallWithdrawBean {
    private int code;
    private MallWithdrawBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public MallWithdrawBean.DataBean getData() {
        return data;
    }

    public void setData(MallWithdrawBean.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
    }
}
