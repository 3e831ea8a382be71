package com.imsdk.mqtt.entity;

import java.io.Serializable;

/**
 * Outcome of sending one message: code 0 is success, desc says why otherwise; msgId and
 * timestamp are what the IM service gave the sent message.
 */
public class SendResult implements Serializable {
    public String code;
    public String desc;
    public String msgId;
    public long timestamp;
}
