/*
 * Holds a help-text detail answer: an int code and a data object whose only content is the entity
 * string. There is no isSuccess here, so callers compare getCode themselves.
 */
package com.elnenor.datingwalletlib.explain.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class HelpTextDetailResultBean {
    private int code;
    private HelpTextDetailResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public HelpTextDetailResultBean.DataBean getData() {
        return data;
    }

    public void setData(HelpTextDetailResultBean.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null until set; nothing here checks or trims it.
         */
        private String entity;

        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }
    }
}
