/*
 * Records one finished voice call: its duration, both user ids, friendship level, who hung up, the
 * match feeling and a report flag. Each field is private behind a getter and setter.
 */
package com.elnenor.socialitylib.bean.voicecall;

import java.io.Serializable;

public class VoiceRecordInfo implements Serializable {
    private int duration;
    private int userId;
    private int toUserId;
    /**
     * The codes 0 to 2 are only a convention, since setIsFriend accepts any int.
     */
    private int isFriend;//isFriend=0，双方没有互为好友，没有关系;1:为对方的普通好友;2:为对方的特别关注;
    private boolean isActiveHandUp;//是否是自己主动挂断
    private int evaluationType;//返回两人的匹配感，0:未未喜欢,1:已喜欢,2:不匹配
    private boolean is_report;

    public int getDuration() {
        return duration;
    }

    public int getUserId() {
        return userId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public int getIsFriend() {
        return isFriend;
    }

    /**
     * The boolean getter keeps the field name isActiveHandUp, while its setter is setActiveHandUp
     * without the is prefix.
     */
    public boolean isActiveHandUp() {
        return isActiveHandUp;
    }

    public int getEvaluationType() {
        return evaluationType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setEvaluationType(int evaluationType) {
        this.evaluationType = evaluationType;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setActiveHandUp(boolean activeHandUp) {
        isActiveHandUp = activeHandUp;
    }

    /**
     * The accessor pair keeps the field name is_report, which gives isIs_report and setIs_report.
     */
    public boolean isIs_report() {
        return is_report;
    }

    public void setIs_report(boolean is_report) {
        this.is_report = is_report;
    }
}
