/*
 * Holds one parsed page of expenditure records for ExpendFragment, in the same shape as the
 * earnings bean: code, success flag and a data block with a count and a row list. ExpendFragment
 * only reads getData after isSuccess is true and getCode equals 200. It then gives the rows to its
 * adapter, either replacing the list or appending to it. Unlike the earnings bean, the outer class
 * is not Serializable, desc is a String, and goodsName is an untyped Object. Fields that are never
 * set keep their Java defaults.
 */
package com.elnenor.datingwalletlib.mall.bean;

import java.util.List;

public class MallExpandsBean {

    /**
     * Any value other than 200 makes ExpendFragment treat the response as failed and roll back a
     * pending next-page request.
     */
    private int code;
    private DataBean data;
    /**
     * Checked together with code; both must pass before data is read.
     */
    private boolean success;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Page block read after the envelope checks. total drives the empty view, and rows drives the
     * list contents.
     */
    public static class DataBean {

        /**
         * When this is 0 after a refresh, the empty view is shown even if rows is non-empty. When
         * it is 0 while offline, a refresh shows the net-off view.
         */
        private int total;
        /**
         * For a next-page request, a non-empty list is appended, an empty list marks the end, and
         * null just hides the footer.
         */
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One expenditure record. goodsName and status are typed Object and stored as given, so
         * callers must check their runtime type; desc is text here.
         */
        public static class RowsBean {

            /**
             * Text, not a number; nothing in this class parses or formats it.
             */
            private String amount;
            private String appChannel;
            private long createTime;
            private String desc;
            /**
             * Object rather than String, so non-text values are kept without conversion.
             */
            private Object goodsName;
            private String goodsPicUrl;
            private int id;
            private String moneyFlow;
            private Object status;
            private String subject;
            private String timeDesc;
            private String traceType;
            private int userId;

            public String getAmount() {
                return amount;
            }

            public String getAppChannel() {
                return appChannel;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getDesc() {
                return desc;
            }

            public Object getGoodsName() {
                return goodsName;
            }

            public String getGoodsPicUrl() {
                return goodsPicUrl;
            }

            public int getId() {
                return id;
            }

            public String getMoneyFlow() {
                return moneyFlow;
            }

            public Object getStatus() {
                return status;
            }

            public String getSubject() {
                return subject;
            }

            public String getTimeDesc() {
                return timeDesc;
            }

            public String getTraceType() {
                return traceType;
            }

            public int getUserId() {
                return userId;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public void setAppChannel(String appChannel) {
                this.appChannel = appChannel;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setGoodsName(Object goodsName) {
                this.goodsName = goodsName;
            }

            public void setGoodsPicUrl(String goodsPicUrl) {
                this.goodsPicUrl = goodsPicUrl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMoneyFlow(String moneyFlow) {
                this.moneyFlow = moneyFlow;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public void setTimeDesc(String timeDesc) {
                this.timeDesc = timeDesc;
            }

            public void setTraceType(String traceType) {
                this.traceType = traceType;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }
        }
    }
}
