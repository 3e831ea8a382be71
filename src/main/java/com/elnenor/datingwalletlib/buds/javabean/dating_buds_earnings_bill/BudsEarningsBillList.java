package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsBillList {
    private BudsEarningsBillList.DataBean data;
    private boolean success;

    public BudsEarningsBillList.DataBean getData() {
        return data;
    }

    public void setData(BudsEarningsBillList.DataBean data) {
        this.data = data;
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
