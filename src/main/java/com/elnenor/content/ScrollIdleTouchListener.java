/*
 * Touch listener for the detail page's scroll view. On ACTION_UP it schedules the first
 * scroll-idle check 5 ms later through a Handler backed by ScrollIdleCallback, which shares
 * lastScrollY and the message code with it. Returning isDragging consumes touches while the page
 * is being swiped.
 */
package com.elnenor.content;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class ScrollIdleTouchListener implements View.OnTouchListener {
    Handler scrollHandler;
    int lastScrollY, scrollCheckWhat;
    final ContentDetailPage contentPage;

    ScrollIdleTouchListener(ContentDetailPage page) {
        contentPage = page;
        lastScrollY = 0;
        scrollCheckWhat = -9983761;
        scrollHandler = new Handler(new ScrollIdleCallback(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollHandler.sendMessageDelayed(
                    scrollHandler.obtainMessage(
                            scrollCheckWhat, v
                    ), 5
            );
        }
        return contentPage.touchController.isDragging();
    }
}
