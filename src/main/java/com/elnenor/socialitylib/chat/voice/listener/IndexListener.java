/*
 * Receives the index of an item when it is selected or changed.
 */
package com.elnenor.socialitylib.chat.voice.listener;

public interface IndexListener {
    void onIndexSelected(int index);
    void onIndexChanged(int index);
}
