/*
 * Plain holder for a two-level reply: an outer status with code, message, version and client code,
 * wrapping a DataBean that carries its own return code, message, notice and a payload of type T.
 * Both levels are only fields with getters and setters, so every check on the codes is left to the
 * caller.
 */
package com.elnenor.resource2.bean;

/**
 * 通用格式
 */
public class BaseBean<T> {

    private int code;
    private String message;
    private String ver;
    private int client_code;
    /**
     * Null until set; a reply without this level leaves it null, so callers must check before
     * reading the inner fields.
     */
    private DataBean<T> data;

    public int getClient_code() {
        return client_code;
    }

    public int getCode() {
        return code;
    }

    public DataBean<T> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getVer() {
        return ver;
    }

    public void setClient_code(int client_code) {
        this.client_code = client_code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Inner level of the reply, static so it can be built without an outer instance; ret_data has
     * the caller's type T, and ret_msg and ret_notice are two separate text fields.
     */
    public static class DataBean<T> {
        private int ret_code;
        private String ret_msg;
        private String ret_notice;
        private T ret_data;

        public int getRet_code() {
            return ret_code;
        }

        public T getRet_data() {
            return ret_data;
        }

        public String getRet_msg() {
            return ret_msg;
        }

        public String getRet_notice() {
            return ret_notice;
        }

        public void setRet_code(int ret_code) {
            this.ret_code = ret_code;
        }

        public void setRet_data(T ret_data) {
            this.ret_data = ret_data;
        }

        public void setRet_msg(String ret_msg) {
            this.ret_msg = ret_msg;
        }

        public void setRet_notice(String ret_notice) {
            this.ret_notice = ret_notice;
        }
    }
}
