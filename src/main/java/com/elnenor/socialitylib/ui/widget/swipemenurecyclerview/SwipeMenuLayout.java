/*
 * Lays out a row as three children, with the menus placed outside its bounds, and reveals them by
 * scrolling the whole layout sideways: positive scrollX brings in the right menu, negative scrollX
 * the left. One gesture is tracked across onInterceptTouchEvent and onTouchEvent through the
 * shared down position and dragging flag. On release, smoothScrollTo snaps the scroll.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row of a SwipeMenuRecyclerView: the item's own view, with its left menu off the left edge
 * and its right menu off the right edge. Dragging sideways scrolls a menu into view; letting go
 * past half of it opens it, else it closes.
 */
public class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private final SwipeMenuView leftMenuView;
    private final SwipeMenuView rightMenuView;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Dragging moves relative to this starting offset, so grabbing an already open row continues
     * from its open position.
     */
    private int downScrollX;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenuView leftMenuView, SwipeMenuView rightMenuView) {
        super(context);
        this.contentView = contentView;
        this.leftMenuView = leftMenuView;
        this.rightMenuView = rightMenuView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(contentView);
        addView(leftMenuView);
        addView(rightMenuView);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        // The row takes the parent's width unless that width is unbounded, and always the
        // content's measured height.
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int h = contentView.getMeasuredHeight();
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        leftMenuView.measure(wSpec, hSpec);
        rightMenuView.measure(wSpec, hSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        contentView.layout(0, 0, w, h);
        // The left menu sits just left of x 0 and the right menu just past the width; both stay
        // out of view until scrolled in.
        leftMenuView.layout(-leftMenuView.getMeasuredWidth(), 0, 0, h);
        rightMenuView.layout(w, 0, w + rightMenuView.getMeasuredWidth(), h);
    }

    private int clamp(int x) {
        // Example: with a 150 px left menu and a 200 px right menu, -300 becomes -150 and 260
        // becomes 200, so no space beyond a menu is ever shown.
        return Math.max(-leftMenuView.getMeasuredWidth(), Math.min(rightMenuView.getMeasuredWidth(), x));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                // A drag starts only once the move passes the touch slop, runs more sideways than
                // up or down, and at least one side has menu views.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && (leftMenuView.getChildCount() > 0 || rightMenuView.getChildCount() > 0)) {
                    dragging = true;
                    // Stops the parent list from taking over the gesture for its own scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the row while a menu is open just closes the menu.
                if (!dragging && isMenuOpen() && ev.getX() < getWidth() - getScrollX() && ev.getX() > -getScrollX()) {
                    smoothCloseMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps move and up events coming here when no child took
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reuses the intercept slop test for gestures that reached here without being
                // intercepted.
                if (!dragging) onInterceptTouchEvent(ev);
                if (dragging) {
                    // A finger moving left (negative dx) raises scrollX toward the right menu.
                    scrollTo(clamp(downScrollX - (int) (ev.getX() - downX)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int x = getScrollX();
                    // Release snaps open past half a menu: with a 200 px right menu, 120 opens to
                    // 200 and 80 closes to 0.
                    if (x > 0 && x > rightMenuView.getMeasuredWidth() / 2) {
                        smoothScrollTo(rightMenuView.getMeasuredWidth());
                    } else if (x < 0 && -x > leftMenuView.getMeasuredWidth() / 2) {
                        smoothScrollTo(-leftMenuView.getMeasuredWidth());
                    } else {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int target) {
        // Cancelling first keeps an earlier animation from fighting this one over scrollX.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    public boolean isMenuOpen() {
        return getScrollX() != 0;
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    public void closeMenuNow() {
        // Cancelling matters because a running animation would otherwise move the row away from 0
        // again on its next frame.
        if (animator != null) animator.cancel();
        scrollTo(0, 0);
    }

    /**
     * The menu takes taps only while it is open and not being dragged.
     */
    public final SwipeEnableChecker checker = new SwipeEnableChecker() {
        @Override
        public boolean isEnabled() {
            return isMenuOpen() && !dragging;
        }
    };
}
