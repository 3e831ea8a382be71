/*
 * Plain holder for the profile fields of one user. Each field is read and written only through its
 * getter and setter.
 */
package com.elnenor.account.been;

/**
 * The "data" of a user info reply (LoginConstant.GET_USER_INFO_URL); "mobile" comes decrypted by HttpRequest.
 */
public class GetUsrInfoBeen {
    private String userId;
    private String nickname;
    private String userIcon;
    private String sex;
    /**
     * Arrives already decrypted, so callers can show or compare it directly.
     */
    private String mobile;
    /**
     * The area code as a number, kept apart from the number in mobile.
     */
    private int zoneNum;
    /**
     * The birthday is split into three ints; any that the reply never sets stay at Java's default
     * of 0, which callers must tell apart from a real value.
     */
    private int birthdayYear;
    private int birthdayMonth;
    private int birthdayDay;
    /**
     * A string id, unlike the long ids used in the region list adapter, so callers convert when
     * matching.
     */
    private String locationId;
    /**
     * Kept as a string, so any arithmetic on it needs parsing first.
     */
    private String freeCredit;
    /**
     * Both times stay as the strings the reply holds.
     */
    private String lastLoginTime;
    private String regTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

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

    public int getBirthdayYear() {
        return birthdayYear;
    }

    public void setBirthdayYear(int birthdayYear) {
        this.birthdayYear = birthdayYear;
    }

    public int getBirthdayMonth() {
        return birthdayMonth;
    }

    public void setBirthdayMonth(int birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    public int getBirthdayDay() {
        return birthdayDay;
    }

    public void setBirthdayDay(int birthdayDay) {
        this.birthdayDay = birthdayDay;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getFreeCredit() {
        return freeCredit;
    }

    public void setFreeCredit(String freeCredit) {
        this.freeCredit = freeCredit;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

}
