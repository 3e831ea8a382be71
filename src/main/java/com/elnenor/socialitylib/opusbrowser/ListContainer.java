package com.elnenor.socialitylib.opusbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elnenor.socialitylib.ui.widget.cardgroupview.OnCardTouchListener;

/**
 * Holds a list and takes over vertical drags in the locked direction(s): DOWN = finger moving
 * down, UP = moving up, ALL = both, NONE = the children get every drag. The drag is reported to
 * the OnCardTouchListener as an offset from the touch-down point.
 */
public class ListContainer extends RelativeLayout {
    public enum Direct {NONE, UP, DOWN, ALL}

    public Direct direct = Direct.NONE;
    private OnCardTouchListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public ListContainer(Context context) {
        this(context, null);
    }

    public ListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void lockDirect(Direct direct) {
        this.direct = direct;
    }

    public void unlockDirect() {
        this.direct = Direct.NONE;
    }

    public void setOnBaseTouchListener(OnCardTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                if (listener != null) listener.onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                float dx = ev.getRawX() - downX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean down = dy > 0;
                    dragging = direct == Direct.ALL || (down && direct == Direct.DOWN) || (!down && direct == Direct.UP);
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onOffset(ev.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) listener.onTouchUp(ev);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
