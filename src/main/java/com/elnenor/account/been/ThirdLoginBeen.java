/*
 * Maps a third-party sign-in reply onto three nested parts, the profile, the tokens and the bound
 * phone, next to the user id. Getters and setters carry no logic.
 */
package com.elnenor.account.been;

/**
 * The "data" of a third-party sign-in reply (LoginConstant.THIRD_LOGIN_URL): user id, profile,
 * tokens and the bound mobile ("checkMobile", decrypted by HttpRequest only at data level, so it
 * is sent plain here).
 */
public class ThirdLoginBeen {
    private String userId;
    /**
     * May be absent from a reply, so callers check it for null before reading the name or icon.
     */
    private UserInfo userInfo;
    /**
     * Shares the AccessInfo type with RegisterBeen, so token handling can be common to both flows.
     */
    private AccessInfo accessInfo;
    /**
     * Null or empty when the third-party account has no phone bound, which callers use to decide
     * on binding.
     */
    private CheckMobile checkMobile;

    public static class UserInfo {
        private String nickname;
        private String userIcon;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }
    }

    /**
     * The bound phone, with its area code as a number next to the plain number.
     */
    public static class CheckMobile {
        private String mobile;
        /**
         * Stays 0 unless the reply sets it.
         */
        private int zoneNum;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getZoneNum() {
            return zoneNum;
        }

        public void setZoneNum(int zoneNum) {
            this.zoneNum = zoneNum;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

    public CheckMobile getCheckMobile() {
        return checkMobile;
    }

    public void setCheckMobile(CheckMobile checkMobile) {
        this.checkMobile = checkMobile;
    }
}
