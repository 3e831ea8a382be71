/*
 * Holds a points-log response: an int code and a list of DataBean entries, each with one int field
 * and three String fields behind plain getters and setters. WalletIntegrationListFragment passes
 * the list unchanged to its adapter and does not read code.
 */
package com.elnenor.datingwalletlib.integration.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class DetailIntegrationBean {
    /**
     * Null when the response carries no data; in that case the list fragment leaves its adapter
     * untouched.
     */
    private java.util.List<DetailIntegrationBean.DataBean> data;
    private int code;

    public java.util.List<DetailIntegrationBean.DataBean> getData() {
        return data;
    }

    public void setData(java.util.List<DetailIntegrationBean.DataBean> data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * One log entry. Fields the response leaves unset keep their Java defaults: null for the
     * Strings and 0 for changeCreditType.
     */
    public static class DataBean {
        private String showCommon;
        private int changeCreditType;
        private String formatAddTime;
        private String changeCreditValue;

        public String getShowCommon() {
            return showCommon;
        }

        public void setShowCommon(String showCommon) {
            this.showCommon = showCommon;
        }

        public int getChangeCreditType() {
            return changeCreditType;
        }

        public void setChangeCreditType(int changeCreditType) {
            this.changeCreditType = changeCreditType;
        }

        public String getFormatAddTime() {
            return formatAddTime;
        }

        public void setFormatAddTime(String formatAddTime) {
            this.formatAddTime = formatAddTime;
        }

        public String getChangeCreditValue() {
            return changeCreditValue;
        }

        public void setChangeCreditValue(String changeCreditValue) {
            this.changeCreditValue = changeCreditValue;
        }
    }
}
