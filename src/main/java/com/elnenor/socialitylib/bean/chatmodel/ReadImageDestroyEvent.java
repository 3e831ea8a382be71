package com.elnenor.socialitylib.bean.chatmodel;

/**
 * Posted when a burn-after-reading image has been viewed, so the chat destroys it.
 */
public class ReadImageDestroyEvent {
}
