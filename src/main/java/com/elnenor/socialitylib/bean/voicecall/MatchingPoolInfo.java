/*
 * Holds a reply laid out like a JSON-RPC response: id and jsonrpc strings, then a ResultBean on
 * success or an ErrorInfo with a code and message. ResultBean carries user, app, relation, channel
 * and token values, and its public match_user_info points to a MatchUserInfo for the matched user.
 * Every nested class is Serializable, so the whole reply can pass through Java serialization.
 */
package com.elnenor.socialitylib.bean.voicecall;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class MatchingPoolInfo implements Serializable {

    private String id;
    private ResultBean result;
    private String jsonrpc;
    private ErrorInfo error;

    public static class ErrorInfo implements Serializable {
        public int code;
        public String message;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public ResultBean getResult() {
        return result;
    }

    public String getJsonrpc() {
        return jsonrpc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }

    public static class ResultBean implements Serializable {

        private String user_id;
        private String app_id;
        private int relation;
        private String channel;
        private String token;
        /**
         * Public, unlike the other ResultBean fields, so it is read and written directly with no
         * accessor.
         */
        public MatchUserInfo match_user_info;

        public String getUser_id() {
            return user_id;
        }

        public String getApp_id() {
            return app_id;
        }

        public int getRelation() {
            return relation;
        }

        public String getChannel() {
            return channel;
        }

        public String getToken() {
            return token;
        }


        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setToken(String token) {
            this.token = token;
        }

    }

    /**
     * Implements Cloneable, so the Object.clone call below succeeds instead of throwing
     * CloneNotSupportedException.
     */
    public static class MatchUserInfo implements Serializable, Cloneable {

        public int match_score;
        public int fd;
        public String user_id;
        public int match_times;
        public String user_avatar;
        public String user_nickname;
        public int match_gender;
        public int user_gender;
        public int authenticate_status;
        public int is_vip;

        /**
         * Widens clone to public. super.clone makes a shallow field copy, which fully separates
         * the copy here because every field is an int or an immutable String. Callers cast the
         * Object result back to MatchUserInfo.
         */
        @Override
        @NonNull
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
