/*
 * Holds a voice token string with its channel name, set and read through plain accessors; both
 * stay null until set.
 */
package com.elnenor.socialitylib.bean.voicecall;

public class VoiceToken {

    private String token;
    private String channelName;

    public String getToken() {
        return token;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
