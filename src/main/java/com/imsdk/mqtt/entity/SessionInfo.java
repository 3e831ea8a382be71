package com.imsdk.mqtt.entity;

import java.io.Serializable;

/**
 * The signed-in IM user as the chat wrapper knows it.
 */
public class SessionInfo implements Serializable {
    public String userId;
    public String userName;
    public String nickname;
    public String userIcon;
    public String avatar;
    public String role;
    public String platform;
}
