/*
 * Wraps one locally marked chat message for a resend step. The setter can swap the message after
 * construction, so holders should read it through the getter when they need it.
 */
package com.elnenor.socialitylib.bean.engagemntmodel;

import com.imsdk.mqtt.entity.ChatMessage;

/** 重新发消息
 */
public class RepeatSendMsgFinish {
    private ChatMessage mqttChatMsgVerS;//加一个verS本地标识消息

    public RepeatSendMsgFinish(ChatMessage mqttChatMsgVerS) {
        this.mqttChatMsgVerS = mqttChatMsgVerS;
    }

    public ChatMessage getMqttChatMsgVerS() {
        return mqttChatMsgVerS;
    }
    public void setMqttChatMsgVerS(ChatMessage mqttChatMsgVerS) {
        this.mqttChatMsgVerS = mqttChatMsgVerS;
    }
}
