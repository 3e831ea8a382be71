package com.elnenor.socialitylib.chat.voice.listener;

/**
 * Receives call-session start and end, plus the engine-level events (errors, users joining or
 * going offline, channel join, network quality).
 */
public interface CallEventListener {
    void onSessionStart();
    void onSessionEnd();
    void onError(int error);
    void onUserOffline(int uid, int reason);
    void onUserJoined(int uid, int elapsed);
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onNetworkQuality(int uid, final int txQuality, final int rxQuality);
}
