/*
 * Holds a raw list of messages and, when run, posts DelayedRefreshTask to the static
 * IMChatActivity.mainHandler so the merge happens on that handler.
 */
package com.elnenor.socialitylib.chat;

import java.util.ArrayList;

final class RefreshRunnable implements Runnable {
    final IMChatActivity activity;
    final ArrayList messages;

    RefreshRunnable(IMChatActivity activity, ArrayList messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public void run() {
        IMChatActivity.mainHandler.post(new DelayedRefreshTask(this));
    }
}
