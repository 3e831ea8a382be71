/*
 * Holds the user id and the replacement token pair issued when a session is refreshed.
 */
package com.elnenor.account.been;

/**
 * The "data" of a token refresh reply (LoginConstant.REFRESH_TOKEN_URL).
 */
public class RefreshTokenBeen {
    private String userId;
    /**
     * The new access token replaces the stored one.
     */
    private String accessToken;
    /**
     * May differ from the token that was sent, so callers store it as well.
     */
    private String refreshToken;
    /**
     * Kept as a string, with no parsing here.
     */
    private String expireTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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
