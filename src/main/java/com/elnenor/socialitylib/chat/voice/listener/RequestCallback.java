package com.elnenor.socialitylib.chat.voice.listener;

/**
 * Receives the fetched voice app id, or a bare failure signal.
 */
public interface RequestCallback {
    void onSuccess(String appId);
    void onFailure();
}
