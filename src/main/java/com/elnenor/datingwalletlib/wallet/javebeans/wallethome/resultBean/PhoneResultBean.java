/*
 * Wraps a result code and a DataBean holding one phone String. There is no isSuccess, so callers
 * compare getCode themselves, and getData is null until set.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class PhoneResultBean {
    private int code;
    private PhoneResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public PhoneResultBean.DataBean getData() {
        return data;
    }

    public void setData(PhoneResultBean.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null until set; its format is never checked.
         */
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
