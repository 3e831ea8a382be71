/*
 * Holds one earnings-bill answer: a public code, isSuccess true only for 200, and a DataBean whose
 * rows list RowsBean entries. Each row has a description, createTime and a double amount like
 * BudsBillIncome, plus a userImage string. Nothing is checked or converted here, so data, rows and
 * userImage may each be null.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsBillList {
    private BudsEarningsBillList.DataBean data;
    /**
     * Public and without accessors, so callers read and write it directly; an unset code of 0
     * counts as failure in isSuccess.
     */
    public int code;

    public BudsEarningsBillList.DataBean getData() {
        return data;
    }

    public void setData(BudsEarningsBillList.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        /**
         * getRows returns the held list itself, or null when none was set.
         */
        private java.util.List<BudsEarningsBillList.DataBean.RowsBean> rows;

        public java.util.List<BudsEarningsBillList.DataBean.RowsBean> getRows() {
            return rows;
        }

        public void setRows(java.util.List<BudsEarningsBillList.DataBean.RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {
            private String desc;
            private long createTime;
            /**
             * A double; format it before display rather than showing the raw value.
             */
            private double amount;
            /**
             * Stored as given with no check; a caller loading it must handle null or empty text.
             */
            private String userImage;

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

            public String getUserImage() {
                return userImage;
            }

            public void setUserImage(String userImage) {
                this.userImage = userImage;
            }
        }
    }
}
