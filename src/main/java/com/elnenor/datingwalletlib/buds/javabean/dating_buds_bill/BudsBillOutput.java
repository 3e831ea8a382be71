package com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsBillOutput {
    private boolean success;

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
