package com.elnenor.account.been;

/**
 * The "data" of a register reply (LoginConstant.REGISTER_URL): the new user id and its tokens.
 */
public class RegisterBeen {
    private String userId;
    private AccessInfo accessInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }
}
