/*
 * Main-thread half of RefreshRunnable: unless the activity is destroyed, it merges the captured
 * messages into it with a null second argument.
 */
package com.elnenor.socialitylib.chat;

final class DelayedRefreshTask implements Runnable {
    final RefreshRunnable refresh;

    DelayedRefreshTask(RefreshRunnable refresh) {
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if (this.refresh.activity.isDestroyed) {
            return;
        }
        this.refresh.activity.mergeMessages(this.refresh.messages, null);
    }
}
