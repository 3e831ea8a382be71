/*
 * Receives start, stop and reset actions for a call.
 */
package com.elnenor.socialitylib.chat.voice.listener;

public interface CallActionListener {
    void onStart();
    void onStop();
    void onReset();
}
