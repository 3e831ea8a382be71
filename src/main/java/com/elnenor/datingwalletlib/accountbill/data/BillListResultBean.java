package com.elnenor.datingwalletlib.accountbill.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class BillListResultBean {
    private int code;
    private BillListResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BillListResultBean.DataBean getData() {
        return data;
    }

    public void setData(BillListResultBean.DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        public static class ExtendBean {
        }
    }
}
