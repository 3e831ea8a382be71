package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsHome {
    private BudsEarningsHome.DataBean data;
    private boolean success;

    public BudsEarningsHome.DataBean getData() {
        return data;
    }

    public void setData(BudsEarningsHome.DataBean data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class DataBean {
    }
}
