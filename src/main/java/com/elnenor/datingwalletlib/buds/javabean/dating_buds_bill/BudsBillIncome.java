/*
 * Holds one income-bill answer: a public code and a DataBean with a list of RowsBean entries, each
 * with a description, a time and an amount. isSuccess is true only for code 200, so the default 0
 * counts as failure.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsBillIncome {
    private BudsBillIncome.DataBean data;
    /**
     * Public and without accessors, unlike data, so callers read and write it directly.
     */
    public int code;

    public BudsBillIncome.DataBean getData() {
        return data;
    }

    public void setData(BudsBillIncome.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        /**
         * May be null when nothing was set; getRows returns the held list as is.
         */
        private java.util.List<BudsBillIncome.DataBean.RowsBean> rows;

        public java.util.List<BudsBillIncome.DataBean.RowsBean> getRows() {
            return rows;
        }

        public void setRows(java.util.List<BudsBillIncome.DataBean.RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {
            private String desc;
            private long createTime;
            /**
             * A double, unlike the String amounts of the wallet beans. A binary double cannot hold
             * 0.1 exactly, so format it before showing it.
             */
            private double amount;

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }
        }
    }
}
