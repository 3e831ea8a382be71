/*
 * Decides from the vertical drag distance whether a gesture belongs to the child or to the frame,
 * and on release turns a long enough drag into onRefresh or onLoadMore. onInterceptTouchEvent
 * records the down point and takes the gesture once the drag passes the touch slop in a direction
 * the child can no longer scroll. onTouchEvent then checks the whole drag against a 64 dp
 * threshold on ACTION_UP. The refreshing flag blocks both methods until finishRefresh clears it,
 * so each listener call must be followed by finishRefresh, or pulls stop working.
 */
package com.elnenor.datingwalletlib.accountbill.customview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh frame around one scrolling child: a pull down while the child is at its top
 * asks for a refresh, a pull up while it is at its bottom asks for more. finishRefresh ends
 * either after the given delay (ms). setState 0 shows the content, 1 the failure state.
 */
public class JanefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(JanefreshLayout layout);

        void onLoadMore(JanefreshLayout layout);
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    /**
     * Only stored and returned; this class draws nothing for it.
     */
    private int state;
    /**
     * Y of the last ACTION_DOWN seen in onInterceptTouchEvent. onTouchEvent reads it again on
     * release.
     */
    private float downY;
    private final int touchSlop;
    private final int triggerDistance;

    public JanefreshLayout(Context context) {
        this(context, null);
    }

    public JanefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp converted to pixels, e.g. 192 px at density 3.0.
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishRefresh(int delay) {
        // The flag is cleared only after the delay; a negative delay is treated as 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, Math.max(0, delay));
    }

    private View target() {
        // Only the first child is checked for scrollability.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || listener == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View t = target();
                if (t == null) return false;
                // A positive dy is a downward drag. canScrollVertically(-1) being false means the
                // child is already at its top.
                if (dy > touchSlop && !t.canScrollVertically(-1)) return true;
                // A negative dy is an upward drag. canScrollVertically(1) being false means the
                // child is already at its bottom.
                if (dy < -touchSlop && !t.canScrollVertically(1)) return true;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag longer than the touch slop but shorter than the trigger distance is taken from
        // the child yet asks for nothing.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && listener != null) {
            float dy = ev.getY() - downY;
            if (dy > triggerDistance) {
                refreshing = true;
                listener.onRefresh(this);
            } else if (dy < -triggerDistance) {
                refreshing = true;
                listener.onLoadMore(this);
            }
        }
        // Returns true for every event so the frame keeps receiving the rest of a gesture it has
        // taken.
        return true;
    }
}
