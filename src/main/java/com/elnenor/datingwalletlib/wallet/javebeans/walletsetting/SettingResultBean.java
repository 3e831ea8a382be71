/*
 * Wraps a result code and a DataBean with two boolean settings flags. There is no isSuccess, so
 * callers compare getCode themselves.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.walletsetting;

/** Wallet JSON bean: the fields its callers read and write. */
public class SettingResultBean {
    private int code;
    private SettingResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SettingResultBean.DataBean getData() {
        return data;
    }

    public void setData(SettingResultBean.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Both flags default to false until set, and getData returns null until a DataBean is set,
         * so test it before reading either flag.
         */
        private boolean pwdCheck;
        private boolean withDrawCheck;

        public boolean isPwdCheck() {
            return pwdCheck;
        }

        public void setPwdCheck(boolean pwdCheck) {
            this.pwdCheck = pwdCheck;
        }

        public boolean isWithDrawCheck() {
            return withDrawCheck;
        }

        public void setWithDrawCheck(boolean withDrawCheck) {
            this.withDrawCheck = withDrawCheck;
        }
    }
}
