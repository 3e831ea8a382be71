/*
 * Holds the single shared ChatManager instance, created on the first getInstance call; the method
 * is synchronized, so concurrent first calls get the same object.
 */
package com.elnenor.socialitylib.mqttchat;

import app.im.chat.ChatManager;

public class ImClient extends ChatManager {
    static ImClient instance;

    public synchronized static ImClient getInstance() {
        if (instance == null) {
            instance = new ImClient();
        }
        return instance;
    }
}
