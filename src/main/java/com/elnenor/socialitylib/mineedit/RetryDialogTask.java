/*
 * Reopens the full media action menu after a delay, for the index and removable flag of the
 * listener that posted it, anchored on the activity's avatar view.
 */
package com.elnenor.socialitylib.mineedit;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class RetryDialogTask implements Runnable {
    final RetryItemClickListener listener;

    RetryDialogTask(RetryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final BottomMenuPopup menu = new BottomMenuPopup(listener.activity.context);
        listener.activity.showMediaActionMenu(listener.index, listener.removable, menu);
        menu.show(listener.activity.avatarView);
    }
}
