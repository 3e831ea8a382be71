/*
 * Moves its content vertically with the finger, keeping the scroll offset between 0 and minus its
 * own height, and on release either flings or snaps fully shown or fully hidden.
 * dispatchTouchEvent drives scrollBy during a drag. On release it starts a Scroller fling that
 * computeScroll applies frame by frame, or it calls settle directly when the release is slow.
 * settle picks animateShow or animateHide from how far the offset has travelled. currentOffset
 * mirrors the clamped position, and each change made through scrollBy or scrollTo is reported to
 * the OnScrollListener.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class VerticalScrollLayout extends RelativeLayout {
    /**
     * Raw screen Y of the previous touch event, used to turn each move into a delta.
     */
    int lastTouchY = 0;
    private Scroller scroller;
    // 最大运动速度
    private int maxVelocity;
    // 最小运动速度
    private int minVelocity;
    // 速度跟踪器
    private VelocityTracker velocityTracker;
    /**
     * Clamped vertical offset, kept within -getHeight()..0 by scrollBy and scrollTo; 0 means fully
     * shown.
     */
    private int currentOffset;
    /**
     * Scroller Y already applied, so computeScroll scrolls only by the difference since the last
     * frame; it is reset to getScrollY on release.
     */
    private int lastScrollY;
    private int lastOffset;
    private boolean dragable = true;
    private boolean hasFling = true;
    private OnScrollListener scrollListener;
    private int animDuration = 300;
    /**
     * Fraction of the height past which settle hides instead of showing; 0.5 means more than half
     * the height has been pulled down.
     */
    private float flingThresholdRatio = 0.5f;
    /**
     * Factor applied to the fling velocity only when the raw speed exceeds 300 px/s.
     */
    private float flingMultiplier = 1.0f;

    public VerticalScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each frame adds a step of -(height + distance) scaled by interpolated time, pushing toward
     * -getHeight(), and scrollBy's clamp stops it at that bound; with height 1000 and distance
     * -600 the step grows toward -400.
     */
    private void animateHide(final int distance) {
        final Animation ani = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                int scrollOffset = (int) (-(getHeight() + distance) * interpolatedTime);
                VerticalScrollLayout.this.scrollBy(0, scrollOffset);

            }
        };
        ani.setDuration(animDuration);
        startAnimation(ani);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Converts the offset to a fraction of the height: with height 1000, offset -600 gives 0.6,
     * which is not below 0.5, so the view animates hidden, while offset -300 gives 0.3 and it
     * animates back to 0.
     */
    private void settle(int currYOffset) {
        float offsetPercent = (float) -currYOffset / (float) (getHeight());
        if (offsetPercent < flingThresholdRatio) {
            animateShow(currYOffset);
        } else {
            animateHide(currYOffset);
        }

    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * distance is a non-positive offset, so -distance is positive and each frame scrolls back
     * toward 0, stopped at the top by scrollBy's clamp.
     */
    private void animateShow(final int distance) {
        Animation ani = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                int scrollOffset = (int) (-distance * interpolatedTime);
                VerticalScrollLayout.this.scrollBy(0, scrollOffset);

            }
        };
        ani.setDuration(animDuration);
        startAnimation(ani);
    }

    /**
     * While the fling runs, applies only the change since the previous frame, then clamps the
     * fling's end into -getHeight()..0; once the offset reaches that clamped end or the Scroller
     * is done, it stops the fling and settles at that end.
     */
    @Override
    public void computeScroll() {
        int finalY;
        if (scroller.computeScrollOffset()) {
            super.computeScroll();
            int newScrollY = scroller.getCurrY();
            scrollBy(0, newScrollY - lastScrollY);
            lastScrollY = newScrollY;

            if (scroller.getFinalY() < -getHeight()) {
                finalY = -getHeight();
            } else if (scroller.getFinalY() > 0) {
                finalY = 0;
            } else {
                finalY = scroller.getFinalY();
            }
            if (currentOffset == finalY || scroller.isFinished()) {
                scroller.forceFinished(true);
                settle(finalY);
            }
        }
    }

    /**
     * Sees every touch before the children do and always passes it on through super, so children
     * still receive events while the layout moves.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获取触摸动作（Android中以动作标识不同事件）
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                resetVelocityTracker();
                velocityTracker.addMovement(event);
                // Stops a running fling so a new touch takes over from it at once.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                ensureVelocityTracker();
                velocityTracker.addMovement(event);
                // A finger moving down raises raw Y, giving a negative delta and a more negative
                // offset; moving from 500 to 520 scrolls by -20.
                int offsetDY = lastTouchY - (int) event.getRawY();
                lastTouchY = (int) event.getRawY();
                if (dragable) {
                    scrollBy(0, offsetDY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragable) {
                    if (hasFling) {
                        // 1000的单位是 像素/1s
                        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                        // 负号表示方向
                        float vY = -velocityTracker.getYVelocity();
                        // The multiplier applies only above 300 px/s; slower releases keep their
                        // own speed.
                        float speedMultiplier = 1;
                        if (Math.abs(velocityTracker.getYVelocity()) > 300) {
                            speedMultiplier = flingMultiplier;
                        }
                        vY *= speedMultiplier;
                        // The fling's Y bounds are effectively unbounded; computeScroll applies
                        // the clamp instead.
                        scroller.fling(0, getScrollY(), 0, (int) vY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                        scroller.computeScrollOffset();
                        // Below 300 px/s after the multiplier, no fling is animated and the
                        // current offset settles at once; otherwise invalidate leads to
                        // computeScroll.
                        if (Math.abs(vY) < 300) {
                            settle(currentOffset);
                        } else {
                            invalidate();
                        }
                    } else {
                        settle(currentOffset);
                    }
                }
                // Sets the base that computeScroll subtracts from Scroller positions, since the
                // fling starts at getScrollY.
                lastScrollY = getScrollY();
                lastTouchY = 0;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void scrollBy(int x, int y) {

        // Clamps the delta so the offset lands within -getHeight()..0: with height 1000, offset
        // -950 and y -100 would reach -1050, so y becomes -50; offset -20 with y 30 makes y 20.
        if (currentOffset + y >= 0) {
            y = 0 - currentOffset;
        } else if (currentOffset + y <= -getHeight()) {
            y = -getHeight() - currentOffset;
        }
        lastOffset = currentOffset;
        currentOffset += y;

        if (scrollListener != null) {
            scrollListener.onScroll(currentOffset, lastOffset, Math.abs((float) currentOffset / (float) getHeight()));
        }
        // Moves by the clamped delta through super.scrollTo, which bypasses this class's own
        // scrollTo clamp and its second listener call.
        super.scrollTo(getScrollX() + x, getScrollY() + y);

    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setHasFling(boolean hasFling) {
        this.hasFling = hasFling;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Sets the absolute offset; x is forced to 0.
     */
    public void setYPosition(int position) {
        scrollTo(0, position);
    }

    /**
     * Clamps the absolute y into -getHeight()..0 and replaces currentOffset with it, rather than
     * adding a delta as scrollBy does.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (y >= 0) {
            y = 0;
        } else if (y <= -getHeight()) {
            y = -getHeight();
        }

        lastOffset = currentOffset;
        currentOffset = y;

        if (scrollListener != null) {
            scrollListener.onScroll(currentOffset, lastOffset, Math.abs((float) currentOffset / (float) getHeight()));
        }
        super.scrollTo(x, y);

    }

    public interface OnScrollListener {
        /**
         * upPercent is the absolute offset over the height, from 0 when fully shown to 1 at
         * -getHeight().
         */
        void onScroll(int offset, int lastOffset, float upPercent);
    }
}
