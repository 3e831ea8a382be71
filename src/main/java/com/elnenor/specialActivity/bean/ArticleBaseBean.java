/*
 * Gson maps a reply of the shape code, message and data.status onto this class, through
 * decodeArticleBaseBeanInfo; the outer code and the code inside data.status are separate values.
 */
package com.elnenor.specialActivity.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of an article action (create, like, dislike, delete): the status the server answers with.
 */
public class ArticleBaseBean {
    /**
     * SerializedName gives the JSON key, so the Java field can be renamed freely; a key missing
     * from the reply leaves 0 or null.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;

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

    /**
     * Null when the reply has no data key.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** null for empty text or text that is not this reply. */
    public static ArticleBaseBean decodeArticleBaseBeanInfo(String json) {
        // Empty or null text returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure, malformed JSON or a value of the wrong type, is printed and
            // turned into null, so callers must check for null.
            return new Gson().fromJson(json, ArticleBaseBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class DataBean {
        @SerializedName("status")
        private StatusBean status;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public static class StatusBean {
            @SerializedName("code")
            private int code;
            @SerializedName("msg")
            private String msg;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }
    }
}
