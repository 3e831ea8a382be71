/*
 * Polls the scroll offset after a finger lift. Each message compares the view's scrollY with the
 * last sample; while they differ it stores the new value and checks again 5 ms later. When two
 * samples match, scrolling has stopped and the page's swipe-dismiss controller is unlocked.
 */
package com.elnenor.content;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollIdleCallback implements Handler.Callback {
    final ScrollIdleTouchListener touchListener;

    ScrollIdleCallback(ScrollIdleTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        View view = (View) msg.obj;
        if (msg.what == touchListener.scrollCheckWhat) {
            if (touchListener.lastScrollY == view.getScrollY()) {
                if (touchListener.contentPage.touchController != null) {
                    touchListener.contentPage.touchController.setLocked(false);
                }
            } else {
                touchListener.scrollHandler.sendMessageDelayed(
                        touchListener.scrollHandler.obtainMessage(
                                touchListener.scrollCheckWhat, view
                        ), 5
                );
                touchListener.lastScrollY = view.getScrollY();
            }
        }
        return true;
    }
}
