/*
 * A CardView that decides once per gesture whether a drag is horizontal or vertical. Vertical
 * drags stay with its children, while horizontal ones are intercepted and reported to an
 * OnCardTouchListener as an offset along x. onInterceptTouchEvent locks the direction, and
 * onTouchEvent turns the intercepted moves into onDown, onOffset and onTouchUp calls.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

/**
 * @Description:自定义touch 拦截事件的CardView
 */
public class ControlTouchView extends CardView {
    private float downX, downY;
    private float startX;
    private float deltaX, deltaY;
    /**
     * In raw pixels, not scaled by screen density.
     */
    private final int touchSlop = 10;
    private OnCardTouchListener listener;
    private boolean directionLocked = false;

    private enum Direct {vertical, horizontal}

    private Direct direction = Direct.horizontal;


    public ControlTouchView(@NonNull Context context) {
        this(context, null);
    }

    public ControlTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Each new gesture starts unlocked, so its direction is judged afresh.
                directionLocked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the down point in screen coordinates. The first move
                // past 10px on either axis fixes the direction, and ties go horizontal: dx=12,
                // dy=5 locks horizontal, while dx=4, dy=11 locks vertical.
                deltaX = ev.getRawX() - downX;
                deltaY = ev.getRawY() - downY;
                //如果没有锁定方向并且x,y方向的位移大于指定触发事件的值
                if (!directionLocked && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                    //锁定方向为true
                    directionLocked = true;
                    // 纵向
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        direction = Direct.vertical;
                    } else {
                        //否则为横向
                        direction = Direct.horizontal;
                    }
                }
                if (directionLocked) {
                    //如果方向是纵向，那么不要拦截事件，交给子View去处理事件
                    if (direction == Direct.vertical) {
                        return false;
                    }
                    //如果方向是横向了，那么拦截事件，交给自己处理
                    return true;
                }
                break;
        }
        // Until the direction locks, and for all other actions, the CardView default decides.
        return super.onInterceptTouchEvent(ev);
    }

    private boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Cancel is handled like up, so a non-null listener still gets onTouchUp when the
            // gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (listener != null) {
                    listener.onTouchUp(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // startX is taken from the first move this method receives, not from the down
                // point recorded during interception, so offsets start near zero.
                if (!dragging) {
                    startX = event.getRawX();
                    dragging = true;
                    if (listener != null) {
                        listener.onDown(event);
                    }
                }
                if (listener != null) {
                    listener.onOffset(event.getRawX() - startX);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnBaseTouchListener(OnCardTouchListener listener) {
        this.listener = listener;
    }
}
