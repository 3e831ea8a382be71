/*
 * Holds a message text with its timestamp and an enabled flag, plus a package-private video
 * compression task handle that the constructor leaves null.
 */
package com.elnenor.socialitylib.mqttchat;

import app.media.util.VideoCompressor;

public class PendingMessage {
    public boolean enabled = false;

    public long timestamp;

    public String message;

    VideoCompressor.CompressTask session;

    public PendingMessage(long timestamp, String message, boolean enabled) {
        this.timestamp = timestamp;
        this.message = message;
        this.enabled = enabled;
    }
}
