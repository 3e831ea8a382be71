/*
 * Wraps one mutable flag; the only constructor requires its value, so there is no way to build it
 * without arguments.
 */
package com.elnenor.socialitylib.bean.chatmodel;

public class ProfileAuthentication {


    private boolean isAuthentication;

    public ProfileAuthentication(boolean isAuthentication) {
        this.isAuthentication = isAuthentication;
    }

    public boolean isAuthentication() {
        return isAuthentication;
    }

    public void setAuthentication(boolean authentication) {
        isAuthentication = authentication;
    }
}
