// Stand-in for the Sina Weibo SDK: an access token (plain holder).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;
    private String uid;
    private long expiresTime;

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
