package com.elnenor.datingwalletlib.accountbill.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletTraceBean {
    private WalletTraceBean.DataBean data;
    private int code;
    private boolean success;

    public WalletTraceBean.DataBean getData() {
        return data;
    }

    public void setData(WalletTraceBean.DataBean data) {
        this.data = data;
    }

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

    public static class DataBean {

        public static class RowsBean {
        }
    }
}
