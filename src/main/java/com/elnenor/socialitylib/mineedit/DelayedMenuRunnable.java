package com.elnenor.socialitylib.mineedit;

import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;

class DelayedMenuRunnable implements Runnable {
    final DelayedDismissClickListener listener;

    DelayedMenuRunnable(DelayedDismissClickListener listener1) {
        listener = listener1;
    }

    @Override
    public void run() {
        BottomMenuPopup menu1 = new BottomMenuPopup(listener.activity.context);
        listener.activity.showMediaDeleteOptions(listener.index, listener.showDelete, menu1);
        menu1.show(listener.activity.avatarView);
    }
}
