package com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsBillIncome {
    private boolean success;
    private BudsBillIncome.DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public BudsBillIncome.DataBean getData() {
        return data;
    }

    public void setData(BudsBillIncome.DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        public static class RowsBean {
        }
    }
}
