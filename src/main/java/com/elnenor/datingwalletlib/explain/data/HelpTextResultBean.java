package com.elnenor.datingwalletlib.explain.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class HelpTextResultBean {
    private HelpTextResultBean.DataBean data;
    private int code;

    public HelpTextResultBean.DataBean getData() {
        return data;
    }

    public void setData(HelpTextResultBean.DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static class DataBean {
    }
}
