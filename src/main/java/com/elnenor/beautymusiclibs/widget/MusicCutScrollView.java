/*
 * A horizontal scroll view that reports its scroll phase to a listener. A finger drag reports
 * TOUCH_SCROLL and cancels any pending check. Lifting the finger starts scrollChecker, which
 * compares scrollX with the previous sample every checkDelay ms. It reports FLING while the
 * position keeps changing and IDLE once two samples match, then stops. The handler used for these
 * posts defaults to the main looper and can be replaced.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MusicCutScrollView extends HorizontalScrollView {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts far outside any real scroll position, so the first check after the first lift sees a
     * change. It is never reset, so each later session compares against the position where the
     * previous check stopped.
     */
    private int lastScrollX = -9999999;
    private ScrollType scrollType = ScrollType.IDLE;
    private int checkDelay = 50;
    private ScrollStateListener scrollStateListener;

    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            // Two equal samples taken checkDelay ms apart count as stopped.
            if (getScrollX() == lastScrollX) {
                Log.d("yif", "停止滚动");
                scrollType = ScrollType.IDLE;
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(scrollType);
                }
                // Also drops any extra copy of this runnable that is still queued, for example
                // from a second ACTION_UP.
                handler.removeCallbacks(this);
            } else {
                Log.d("yif", "Fling。。。。。");
                scrollType = ScrollType.FLING;
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(scrollType);
                }
                lastScrollX = getScrollX();
                // Re-posts itself, so FLING is sent to the listener again on every pass until
                // movement stops.
                handler.postDelayed(this, checkDelay);
            }
        }
    };

    public MusicCutScrollView(Context context) {
        super(context);
    }

    public MusicCutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicCutScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ScrollStateListener {
        void onScrollStateChanged(ScrollType scrollType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(scrollType);
                }
                // Stops polling during a drag, so no FLING or IDLE is reported while the finger is
                // down.
                handler.removeCallbacks(scrollChecker);
                break;
            case MotionEvent.ACTION_UP:
                // Posted rather than run directly, so the first check happens after this event has
                // been handled.
                handler.post(scrollChecker);
                break;
        }
        // Scrolling itself is still done by HorizontalScrollView, and its result is returned
        // unchanged.
        return super.onTouchEvent(ev);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollStateListener sc) {
        scrollStateListener = sc;
    }

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }
}
