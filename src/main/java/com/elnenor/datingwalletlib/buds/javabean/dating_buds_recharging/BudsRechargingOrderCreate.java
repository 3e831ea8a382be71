package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingOrderCreate {
    private boolean success;
    private int code;
    private BudsRechargingOrderCreate.DataBean data;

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

    public BudsRechargingOrderCreate.DataBean getData() {
        return data;
    }

    public void setData(BudsRechargingOrderCreate.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
    }
}
