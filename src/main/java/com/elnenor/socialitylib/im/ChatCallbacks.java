package com.elnenor.socialitylib.im;

/**
 * Callbacks of the IM test page's chat client.
 */
public class ChatCallbacks {

    /** Marks the screen that a ChatClient talks for. */
    public interface ChatListener {
    }
}
