package com.elnenor.socialitylib.im;

import com.elnenor.socialitylib.mqttchat.ChatMessageHub;
import com.imsdk.mqtt.entity.ChatMessage;

/**
 * Sends the IM test page's messages to one peer through the app's IM layer (ChatMessageHub).
 */
public class ChatClient {
    private final ChatCallbacks.ChatListener listener;
    private final String peerId;

    public ChatClient(ChatCallbacks.ChatListener listener, String peerId) {
        this.listener = listener;
        this.peerId = peerId;
    }

    /** Copies the message's fields under the names the IM sender and store read, then sends it. */
    public void sendMessage(ChatMessage message) {
        message.sender = message.senderId;
        message.type = message.msgType;
        message.text = message.content;
        message.peer = message.convId = message.receiver;
        message.direction = 1;
        message.sendStatus = 2;
        ChatMessageHub.getSession(peerId).sendMessage(message);
    }
}
