package com.elnenor.socialitylib.base;

import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

/**
 * State of the social centre in this process: 0 until SocialCenterManager.init has run (for
 * example when the system restores a social page after the process was killed), then 1.
 */
public class AccountState {
    private static final AccountState instance = new AccountState();
    private int state = 0;

    public static AccountState getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            SocialCenterManager.getInstance().notifyStatusChanged(state);
        }
    }
}
