/*
 * Gson-mapped model of a server reply: a top-level envelope with code, message, client_code and
 * ver, wrapping a DataBean whose ret_code, ret_msg and ret_notice describe the result and whose
 * RetDataBean carries a single switch value. Fields without annotations bind to JSON keys of the
 * same name, so the underscored field names must match the keys exactly.
 */
package com.elnenor.home.been;

import com.google.gson.annotations.SerializedName;

public class UploadUserPicSetting {
    private int code;
    private String message;
    private DataBean data;
    private int client_code;
    private String ver;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getClient_code() {
        return client_code;
    }

    public void setClient_code(int client_code) {
        this.client_code = client_code;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Payload under the data key; Gson fills it only when the reply contains that object, and
     * otherwise getData returns null.
     */
    public static class DataBean {
        private int ret_code;
        private RetDataBean ret_data;
        private String ret_msg;
        private String ret_notice;

        public int getRet_code() {
            return ret_code;
        }

        public void setRet_code(int ret_code) {
            this.ret_code = ret_code;
        }

        public RetDataBean getRet_data() {
            return ret_data;
        }

        public void setRet_data(RetDataBean ret_data) {
            this.ret_data = ret_data;
        }

        public String getRet_msg() {
            return ret_msg;
        }

        public void setRet_msg(String ret_msg) {
            this.ret_msg = ret_msg;
        }

        public String getRet_notice() {
            return ret_notice;
        }

        public void setRet_notice(String ret_notice) {
            this.ret_notice = ret_notice;
        }

        public static class RetDataBean {
            /**
             * The JSON key is switch, which is a Java keyword and cannot be a field name, so this
             * annotation binds it to switchX; an absent key leaves the value at 0.
             */
            @SerializedName("switch")
            private int switchX;

            public int getSwitchX() {
                return switchX;
            }

            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }
        }
    }
}
