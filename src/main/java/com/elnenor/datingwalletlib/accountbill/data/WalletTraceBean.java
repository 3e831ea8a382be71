/*
 * Holds a paged wallet-trace answer: a code, and a DataBean with a total count plus a list of
 * RowsBean entries. isSuccess compares code with 200, so any other value counts as failure,
 * including the default 0 when code was never set. total is stored apart from rows and is not
 * derived from them, so it need not equal rows.size().
 */
package com.elnenor.datingwalletlib.accountbill.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletTraceBean {
    private WalletTraceBean.DataBean data;
    /**
     * Defaults to 0 until set, which isSuccess reports as failure.
     */
    private int code;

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

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        /**
         * Not computed from rows; nothing here keeps the two in step.
         */
        private int total;
        /**
         * May be null; getRows returns the held list as is.
         */
        private java.util.List<WalletTraceBean.DataBean.RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public java.util.List<WalletTraceBean.DataBean.RowsBean> getRows() {
            return rows;
        }

        public void setRows(java.util.List<WalletTraceBean.DataBean.RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * One trace entry. Every field is stored as given, and none is checked or converted.
         */
        public static class RowsBean {
            private String id;
            private String appChannel;
            private String desc;
            private String traceType;
            private String status;
            /**
             * Kept as text, e.g. "12.50", so a caller adding amounts must parse it first.
             */
            private String amount;
            private long createTime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getAppChannel() {
                return appChannel;
            }

            public void setAppChannel(String appChannel) {
                this.appChannel = appChannel;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getTraceType() {
                return traceType;
            }

            public void setTraceType(String traceType) {
                this.traceType = traceType;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }
        }
    }
}
