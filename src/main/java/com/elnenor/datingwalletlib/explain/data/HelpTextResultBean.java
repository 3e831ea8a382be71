/*
 * Holds a help-text list answer: an int code and a list of key/value string pairs. Nothing here
 * indexes the pairs by key or stops a key from repeating, so a lookup must scan the list.
 */
package com.elnenor.datingwalletlib.explain.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class HelpTextResultBean {
    /**
     * Null when never set; getData returns this same list, not a copy.
     */
    private java.util.List<HelpTextResultBean.DataBean> data;
    private int code;

    public java.util.List<HelpTextResultBean.DataBean> getData() {
        return data;
    }

    public void setData(java.util.List<HelpTextResultBean.DataBean> data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static class DataBean {
        private String value;
        private String key;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
