/*
 * Provides a page base that closes on a mostly horizontal drag starting near the left edge.
 * onInterceptTouchEvent records the touch-down point and takes over the gesture once a drag is
 * detected. onTouchEvent then calls onSlideClosed on release. The navigating flag lets subclasses
 * know that navigation has begun.
 */
package com.elnenor.account;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

public abstract class SlideClosePage extends IPage {

    protected int touchDownX, touchDownY;
    protected int touchSlop;
    protected boolean isDragging;

    private boolean slideEnabled = true;
    protected boolean navigating;

    public SlideClosePage(Context context, BaseSite site) {
        super(context, site);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The edge zone is a tenth of the width, so a 1080 px page only starts drags at x below 108.
     */
    public int getSlideDragWidth() {
        return getWidth() / 10;
    }

    protected void markNavigating() {
        navigating = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slideEnabled)
            return super.onInterceptTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curMoveX = event.getX();
                float curMoveY = event.getY();
                float dx = curMoveX - touchDownX, dy = curMoveY - touchDownY;
                // A mainly horizontal drag that starts near the left edge closes the page
                if (touchDownX < getSlideDragWidth() && Math.abs(dx) >= touchSlop && Math.abs(dx) > Math.abs(dy))
                    isDragging = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchDownX = touchDownY = 0;
                isDragging = false;
                break;
        }
        // Once dragging starts, the event stream goes to onTouchEvent.
        return isDragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!slideEnabled)
            return super.onTouchEvent(event);
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are always consumed, so the page keeps receiving the gesture until it is
                // released.
                return true;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                touchDownX = touchDownY = 0;
                if (isDragging) {
                    // Releasing after a detected drag closes the page, whatever the drag distance.
                    onSlideClosed();
                    ret = true;
                }
                isDragging = false;
                break;
        }
        return isDragging || super.onTouchEvent(event) || ret;
    }

    public void setIsSlideEnable(boolean enable){
        slideEnabled=enable;
    }

    @Override
    public void onEnter(HashMap<String, Object> param) {}

    @Override
    public void onBack() {}

    protected abstract void onSlideClosed();

}
