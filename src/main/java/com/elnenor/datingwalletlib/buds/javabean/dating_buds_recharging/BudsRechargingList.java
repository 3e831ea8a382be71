package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingList {
    private BudsRechargingList.DataBean data;
    private boolean success;
    private int code;

    public BudsRechargingList.DataBean getData() {
        return data;
    }

    public void setData(BudsRechargingList.DataBean data) {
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

    public static class DataBean {

        public static class SocialRechargeDefineEntityListBean {
        }
    }
}
