/*
 * Builds a new bottom menu after the delay, has showMediaDeleteOptions fill it with the stored
 * index and flag, and then shows it anchored on avatarView.
 */
package com.elnenor.socialitylib.mineedit;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class DelayedMenuRunnable implements Runnable {
    final DelayedDismissClickListener listener;

    DelayedMenuRunnable(DelayedDismissClickListener listener1) {
        listener = listener1;
    }

    @Override
    public void run() {
        BottomMenuPopup menu = new BottomMenuPopup(listener.activity.context);
        listener.activity.showMediaDeleteOptions(listener.index, listener.showDelete, menu);
        menu.show(listener.activity.avatarView);
    }
}
