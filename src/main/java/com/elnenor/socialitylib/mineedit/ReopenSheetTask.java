/*
 * Runnable that DelayedReopenClickListener posts. It builds a new BottomMenuPopup, fills it
 * through showAvatarActionSheet with the listener's index and hasItem, and shows it anchored on
 * the avatar view.
 */
package com.elnenor.socialitylib.mineedit;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class ReopenSheetTask implements Runnable {
    final DelayedReopenClickListener listener;

    ReopenSheetTask(DelayedReopenClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BottomMenuPopup sheet = new BottomMenuPopup(listener.activity.context);
        listener.activity.showAvatarActionSheet(listener.index, listener.hasItem, sheet);
        sheet.show(listener.activity.avatarView);
    }
}
