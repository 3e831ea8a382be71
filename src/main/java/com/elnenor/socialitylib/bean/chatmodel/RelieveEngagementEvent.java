/*
 * Carries a user id together with one flag, both set in the constructor and changeable through
 * setters. No check is made on the id, so null or empty passes through unchanged.
 */
package com.elnenor.socialitylib.bean.chatmodel;

public class RelieveEngagementEvent {

    private String userId;
    private boolean isWaitEngagement;

    public RelieveEngagementEvent(String userId, boolean isWaitEngagement) {
        this.userId = userId;
        this.isWaitEngagement = isWaitEngagement;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isWaitEngagement() {
        return isWaitEngagement;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWaitEngagement(boolean waitEngagement) {
        isWaitEngagement = waitEngagement;
    }
}
