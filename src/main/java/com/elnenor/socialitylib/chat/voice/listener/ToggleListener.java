/*
 * Receives a new on or off state.
 */
package com.elnenor.socialitylib.chat.voice.listener;

public interface ToggleListener {
    void onEnabledChanged(boolean enabled);
}
