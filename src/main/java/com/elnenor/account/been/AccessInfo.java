/*
 * Holds the access token, refresh token and expiry for a new session, nested inside RegisterBeen
 * and ThirdLoginBeen.
 */
package com.elnenor.account.been;

/**
 * The tokens part ("accessInfo") of a register or third-party sign-in reply.
 */
public class AccessInfo {
    private String accessToken;
    private String refreshToken;
    /**
     * Kept as the string the reply carries; nothing here parses or compares it.
     */
    private String expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
}
