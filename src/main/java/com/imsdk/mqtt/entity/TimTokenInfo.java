package com.imsdk.mqtt.entity;

import java.io.Serializable;

/**
 * Sign-in data for the IM service, as the social API (common/tim/usersig) returns it.
 */
public class TimTokenInfo implements Serializable {
    public String sdkAppId;
    public String userSig;
}
