/*
 * Horizontal tab strip that draws a selection bar and works in two modes, chosen by
 * setUserScrollerMode. With the mode off, the children stay put and the bar is drawn under the
 * selected child, sliding toward the next child by the fraction given to setScrollOffset. With it
 * on, the strip scrolls its own content so that a child's center lines up with the strip's center,
 * under a bar fixed at that center. In that mode drags move the content directly, and a release
 * picks the nearest child (or its neighbour after a fling), which a Scroller reaches through
 * computeScroll. The flags idle, scrolling and settling gate new position requests while a move
 * runs, and setCurrentPosition is deferred to the next pre-draw until onSizeChanged has run.
 */
package com.elnenor.camera2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.annotation.ColorInt;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.utils.TimeLogger;

public class SlidingTabStrip extends LinearLayout {
    /**
     * Position waiting to be applied: either a setCurrentPosition request deferred until the next
     * pre-draw, or the destination of the running Scroller animation; set to -1 once consumed.
     */
    private int pendingPosition;
    private int selectedPosition;
    /**
     * Destination of the current animation. When the Scroller finishes it is compared with
     * pendingPosition to tell whether a new destination was queued meanwhile, and it is reset to
     * -1 after the final settle.
     */
    private int targetPosition;

    private Scroller scroller;
    private boolean scrolling;
    /**
     * True after an instant jump made with scrollBy or scrollTo instead of the Scroller; the next
     * computeScroll clears it and marks the strip idle.
     */
    private boolean settling;
    /**
     * Set while the last drag step moved the finger to the right (diffValue < 0); on release it
     * breaks a tie between two equally centered children toward the lower index.
     */
    private boolean scrollingLeft;
    /**
     * Guards onAnimationStarted and onDragStarted so that each fires once per animation or drag.
     */
    private boolean scrollStarted;
    private int centerX;
    private boolean laidOut;
    /**
     * Child index to center on the first size change in scroller mode; it is consumed there and
     * reset to -1.
     */
    private int initSelectedPosition;
    /**
     * True from ACTION_DOWN until the release or cancel is handled; it lets a touch through
     * onTouchEvent even while an animation is running.
     */
    private boolean touchActive;
    private float touchDownX;
    private float downRawX;
    private float currentRawX;
    private float lastRawX;
    private long touchDownTime;
    /**
     * Paging touch slop in pixels; a drag farther than this from the down point makes
     * onInterceptTouchEvent take the gesture from the children.
     */
    private int touchSlop;
    /**
     * Horizontal speed of the last gesture in pixels per second, positive when the finger moved
     * right.
     */
    private float velocityX;
    /**
     * Fling threshold from DisplayUtils.toPixels(130); a release faster than this on the already
     * selected child steps one tab over.
     */
    private int minFlingVelocity;
    /**
     * Callbacks from scroller mode: onDragStarted on the first moving step of a drag,
     * onAnimationStarted on the first computeScroll frame of a Scroller animation, and
     * onPageSelected or onSettledWithoutChange when that animation ends. Only onPageSelected has
     * to be implemented.
     */
    public abstract static class OnItemScrollerListener {
        /**
         * 拖动开始
         */
        public void onDragStarted() {

        }

        /**
         * 滚动器停下来了
         * 此时分两种情况：
         * 1.回到了初始位置，或者滚动前位置
         * 2.滚动停下来的位置和滚动前所在位置不一样（onPageSelected）
         */
        public void onSettledWithoutChange() {

        }

        /**
         * 自定义滚动器动画开始监听
         */
        public void onAnimationStarted() {

        }

        /**
         * 当页面选择监听回调
         * @param position
         */
        public abstract void onPageSelected(int position, View targetView);
    }

    private OnItemScrollerListener itemScrollerListener;

    /**
     * Runs once for a deferred setCurrentPosition. It unregisters itself first, then clears
     * pendingPosition before retrying, so that a retry made while the strip is still hidden or not
     * laid out can store the position and register again. Returning true lets the frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);

            int pos = pendingPosition;
            pendingPosition = -1;
            setCurrentPosition(pos);

            return true;
        }
    };

    /**
     * False while a Scroller animation or a cancel snap is in progress; setCurrentPosition and
     * scrollToPosition drop requests until it is true again.
     */
    private boolean idle = true;
    /**
     * Selects the child at position without animation and, in scroller mode, centers it.
     * Out-of-range positions are ignored. The strip needs a parent and a grandparent that are
     * ViewGroups, since their visibility is read.
     */
    public void setCurrentPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        // Before the first onSizeChanged, centerX is not known, and while the strip or its two
        // ancestors are hidden the jump is put off; the pre-draw listener retries it on the next
        // drawn frame.
        if (!laidOut || getVisibility() != View.VISIBLE || ((ViewGroup) getParent()).getVisibility() != View.VISIBLE
                || ((ViewGroup) getParent().getParent()).getVisibility() != View.VISIBLE) {
            pendingPosition = position;
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            return;
        }
        // Requests made during an animation or snap, or for the already selected child, are
        // dropped rather than queued.
        if (!idle || selectedPosition == position) {
            return;
        }

        // Distance from the child's visible center to the strip center. A child centered at 250 in
        // a strip whose centerX is 200 gives 50, so scrolling by 50 centers it.
        int moveX = getChildCenterOffset(getChildAt(position)) - centerX;
        selectedPosition = position;
        if (userScrollerEnabled) scrollBy(moveX, 0); // tabs that share the strip's width (no scroller) stay where they lie, whole on the window
        // Lets the next computeScroll pass through its settling branch.
        settling = true;
    }
    /**
     * Returns the child's center in the strip's visible coordinates: its layout center minus the
     * current scroll. A child at left 200 with width 100 and scrollX 50 gives 250 - 50 = 200.
     */
    private int getChildCenterOffset(View child) {
        final int childX = child.getLeft();
        final int childW = child.getMeasuredWidth();
        final int childCenter = childX + childW / 2;
        final int scrollX = this.getScrollX();

        return -scrollX + childCenter;
    }

    /**
     * In scroller mode, advances the Scroller one step per draw pass and, when it finishes,
     * commits the destination and notifies the listener.
     */
    @Override
    public void computeScroll() {
        if (!userScrollerEnabled) {
            super.computeScroll();
            return;
        }
        if (scrolling) {
            if (scroller.computeScrollOffset()) {
                if (!scrollStarted) {
                    if (itemScrollerListener != null) {
                        itemScrollerListener.onAnimationStarted();
                    }
                    scrollStarted = true;
                }
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                // Requests another draw so that computeScroll runs again until the Scroller
                // reports it is done.
                postInvalidate();
            } else {
                int lastSelectedPosition = selectedPosition;
                // Equal values mean no other destination was queued during the animation, so the
                // move is final.
                if (targetPosition == pendingPosition) {
                    scrolling = false;
                    idle = true;
                    selectedPosition = pendingPosition;
                    targetPosition = -1;
                    pendingPosition = -1;
                    int childCount = getChildCount();
                    // onPageSelected fires only for a real change and only when there is more than
                    // one child; a return to the same child reports onSettledWithoutChange
                    // instead.
                    if (itemScrollerListener != null && selectedPosition != lastSelectedPosition && childCount > 1) {
                        itemScrollerListener.onPageSelected(selectedPosition, getChildAt(selectedPosition));
                    }
                    if (itemScrollerListener != null && selectedPosition == lastSelectedPosition) {
                        itemScrollerListener.onSettledWithoutChange();
                    }
                    scrollStarted = false;
                } else {
                    // pendingPosition no longer matches the finished animation, so the child
                    // reached becomes selected and a new animation starts toward pendingPosition.
                    // scrollToPosition does nothing for -1 or for the same index; scrolling then
                    // stays false and the start flag is reset here.
                    scrolling = false;
                    idle = true;
                    selectedPosition = targetPosition;
                    scrollToPosition(pendingPosition);
                    if (!scrolling) scrollStarted = false;
                }
            }
        } else if (settling) {
            // Ends an instant jump: with nothing animating, the strip is idle again.
            settling = false;
            idle = true;
        }

    }

    public void setUserScrollerMode(boolean userScrollerEnabled) {
        this.userScrollerEnabled = userScrollerEnabled;
    }

    /**
     * False by default, so the strip starts in the mode with fixed children and a moving bar.
     */
    private boolean userScrollerEnabled;


    private float positionOffset;
    /**
     * Used in the non-scroller mode: offset is the fraction of the way from position toward
     * position + 1, which onDraw uses to place the bar between the two tabs.
     */
    void setScrollOffset(int position, float offset) {
        selectedPosition = position;
        positionOffset = offset;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!userScrollerEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityX = 0;
                touchDownX = ev.getRawX();
                touchActive = true;
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A release above the strip's top edge counts as no fling.
                if (ev.getY() < 0) {
                    velocityX = 0;
                } else {
                    // Pixels per second over the whole gesture: moving 300 px right in 150 ms
                    // gives 300 * 1000 / 150 = 2000.
                    velocityX = (ev.getRawX() - touchDownX) * 1000.0f / (System.currentTimeMillis() - touchDownTime);
                }
                TimeLogger.logVerbose("SlidingTabStrip", "SlidingTabStrip --> dispatchTouchEvent: mVelocityX:" + velocityX);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;

        if (isUserScrollerEnabled()) {
            // The starting child is initSelectedPosition when that is a valid index, else 0; with
            // no children the stored value is kept as it is.
            int interSelectedPosition = 0;
            int count = getChildCount();
            if (count > 0) {
                if (initSelectedPosition >= 0 && initSelectedPosition < count) {
                    interSelectedPosition = initSelectedPosition;
                }
            } else {
                interSelectedPosition = initSelectedPosition;
            }
            selectedPosition = interSelectedPosition;
            initSelectedPosition = -1;
            int offsetLeft = 0;
            // Sums the measured widths of the children before the selected one to find its left
            // edge. With widths 100, 120 and 80, index 2 and a 400 px strip: offsetLeft is 220 and
            // the half width 40, so scrollTo(220 + 40 - 200 = 60).
            for (int index = 0; index <= selectedPosition; index++) {
                View child = getChildAt(index);
                if (child != null) {
                    int childW = child.getMeasuredWidth();
                    if (index == selectedPosition) {
                        int x = child.getMeasuredWidth() / 2;
                        int moveX = offsetLeft + x - centerX;
                        scrollTo(moveX, 0);
                        settling = true;
                    } else {
                        offsetLeft += childW;
                    }
                }
            }
        }

        laidOut = true;
    }

    SlidingTabStrip(Context context) {
        this(context, null);
    }
    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indicator is drawn in onDraw
        setWillNotDraw(false);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Bar geometry in dp: onDraw makes the bar bottomMargin (3 dp) tall and indicatorWidth (28
        // dp) wide with 2 dp corners, and lifts it indicatorHeight (6 dp) above the bottom edge.
        bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
        indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        indicatorRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);

        minFlingVelocity = DisplayUtils.toPixels(130);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();

        scroller = new Scroller(context);
    }

    /**
     * Animates to a child through the Scroller. It is ignored while not idle, for the already
     * selected child and for an index out of range. The selection changes only when computeScroll
     * sees the animation end.
     */
    public void scrollToPosition(int position) {
        if (!idle || selectedPosition == position) {
            return;
        }
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        scrolling = true;
        idle = false;
        animateToPosition(position);
        invalidate();

    }
    /**
     * Starts the Scroller, with its default duration, from the current scroll toward the offset
     * that centers the child. It sets pendingPosition and targetPosition to the same index, so
     * computeScroll sees a single, final destination. It has no guards of its own, so a release
     * can animate even to the selected child.
     */
    private void animateToPosition(int position) {
        scrolling = true;
        idle = false;
        View targetView = getChildAt(position);
        int moveX = getChildCenterOffset(targetView) - centerX;
        scroller.startScroll(getScrollX(), 0, moveX, 0);
        pendingPosition = position;
        targetPosition = position;

        invalidate();
    }
    /**
     * Jumps straight back to center the selected child after a cancelled drag; settling lets the
     * next computeScroll mark the strip idle.
     */
    private void snapToSelected() {
        scrolling = false;
        settling = true;
        idle = false;
        View selectedView = getChildAt(selectedPosition);
        int moveX = getChildCenterOffset(selectedView) - centerX;
        scrollBy(moveX, 0);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        if (childCount > 0) {
            int left = 0, right = 0, top = 0, bottom = 0;

            int thisChildCount = childCount;
            View selectedView;
            if (isUserScrollerEnabled()) {
                left = (getMeasuredWidth() - indicatorWidth) / 2 + getScrollX();
                right = left + indicatorWidth;
                // The bar spans from indicatorHeight + bottomMargin above the bottom to
                // indicatorHeight above it, so it is bottomMargin tall.
                top = height - bottomMargin - indicatorHeight;
                bottom = height - indicatorHeight;
            } else {
                selectedView = getChildAt(selectedPosition);
                final int nextSelectedPosition = selectedPosition + 1;
                // Centers a bar of indicatorWidth under the selected child: a child at left 0 with
                // width 100 and a 28 px bar gives left 36 and right 64.
                left = selectedView.getLeft() + (selectedView.getWidth() - indicatorWidth) / 2;
                right = selectedView.getRight() - (selectedView.getWidth() - indicatorWidth) / 2;
                top = height - bottomMargin - indicatorHeight;
                bottom = height - indicatorHeight;

                if (positionOffset > 0.f && selectedPosition < (thisChildCount - 1)) {
                    // Draw the selection partway between the tabs
                    View nextSelectedView = getChildAt(nextSelectedPosition);

                    // Linear mix of the two bar positions. With the next child at left 100 and
                    // width 100, its bar starts at 136, so an offset of 0.5 gives left 0.5 * 136 +
                    // 0.5 * 36 = 86.
                    left = (int) (positionOffset * (nextSelectedView.getLeft() + (nextSelectedView.getWidth() - indicatorWidth) / 2)
                            + (1.0f - positionOffset) * left);
                    right = (int) (positionOffset * (nextSelectedView.getRight() - (nextSelectedView.getWidth() - indicatorWidth) / 2)
                            + (1.0f - positionOffset) * right);
                }
            }

            // Indicator below the current selection
            if (Build.VERSION.SDK_INT >= 21) {
                // The float round-rect overload exists from API 21; older releases get square
                // corners.
                canvas.drawRoundRect(left, top, right, bottom, indicatorRadius, indicatorRadius, paint);
            } else {
                canvas.drawRect(left, top, right, bottom, paint);
            }

        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!userScrollerEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        boolean intercept = false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                lastRawX = currentRawX;

                float deltaX = Math.abs(currentRawX - downRawX);
                if (deltaX > touchSlop) {
                    intercept = true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                lastRawX = downRawX;
                break;
        }
        if (!intercept) {
            return super.onInterceptTouchEvent(event);
        } else {
            return intercept;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userScrollerEnabled) {
            return super.onTouchEvent(event);
        }
        // While an animation or snap runs, events that do not belong to an active touch are
        // consumed and ignored.
        if (!idle && !touchActive) {
            return true;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A drag above the top edge is not handled by the strip.
                if (event.getY() < 0) {
                    return false;
                }
                currentRawX = event.getRawX();
                // Positive when the finger moves left; scrollBy with this value then moves the
                // children left as well.
                int diffValue = (int) (lastRawX - currentRawX);
                if (diffValue == 0) {
                    super.onTouchEvent(event);
                    return true;
                }

                if (diffValue < 0) {
                    scrollingLeft = true;
                    View firstView = getChildAt(0);
                    int childCenterOffset = getChildCenterOffset(firstView) - centerX;
                    // With the finger moving right, the scroll may not carry the first child's
                    // center past the strip center. If the first child sits 30 px left of center
                    // (offset -30) and the step is 50 px (diffValue -50), the step would overshoot
                    // by 20, so the strip scrolls by -30 and stops with that child centered.
                    if (childCenterOffset < 0 && (childCenterOffset - diffValue) < 0) {
                        scrollBy(diffValue, 0);
                    } else {
                        scrollBy(childCenterOffset, 0);
                    }
                } else {
                    scrollingLeft = false;
                    int count = getChildCount();
                    View lastView = getChildAt(count - 1);
                    int childCenterOffset = getChildCenterOffset(lastView) - centerX;
                    // Mirror check for the finger moving left: the last child's center may not
                    // pass to the left of the strip center.
                    if (childCenterOffset > 0 && (childCenterOffset - diffValue) > 0) {
                        scrollBy(diffValue, 0);
                    } else {
                        scrollBy(childCenterOffset, 0);
                    }
                }
                lastRawX = currentRawX;
                // onDragStarted fires once per drag. scrollStarted is reset when the drag is released
                // or cancelled and when an animation ends.
                if (!scrollStarted) {
                    scrollStarted = true;
                    if (itemScrollerListener != null) {
                        itemScrollerListener.onDragStarted();
                    }
                }
                super.onTouchEvent(event);
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag returns to the selected child without animation and clears the
                // drag state.
                snapToSelected();
                scrollStarted = false;
                touchActive = false;
                super.onTouchEvent(event);
                return true;

            // Treated the same as a release.
            case MotionEvent.ACTION_OUTSIDE:

            case MotionEvent.ACTION_UP:
                // Find the child whose center is closest to the strip's center
                int minDistance = 0;
                // Ties go to the later index because of the >= comparison; the check below moves a
                // tie back one when the finger was moving right.
                int minIndex = 0;
                int count = getChildCount();
                for (int index = 0; index < count; index++) {
                    View child = getChildAt(index);
                    final int childCenterOffset = getChildCenterOffset(child);
                    final int delta = Math.abs(childCenterOffset - centerX);
                    if (index == 0) {
                        minDistance = delta;
                        minIndex = 0;
                    } else {
                        if (minDistance >= delta) {
                            minDistance = delta;
                            minIndex = index;
                        }
                    }
                }
                if (minIndex > 0) {
                    View preView = getChildAt(minIndex - 1);
                    View minView = getChildAt(minIndex);

                    int preOffset = Math.abs(getChildCenterOffset(preView) - centerX);
                    int minOffset = Math.abs(getChildCenterOffset(minView) - centerX);

                    if (preOffset == minOffset && scrollingLeft) {
                        minIndex = minIndex - 1;
                    }
                }
                //速度起效
                if (minIndex == selectedPosition) {
                    if (velocityX > minFlingVelocity && minIndex > 0) {
                        minIndex = selectedPosition - 1;
                    } else if (velocityX < -minFlingVelocity && minIndex < getChildCount() - 1) {
                        minIndex = selectedPosition + 1;
                    }
                }
                scrollStarted = false;
                // Animates even when minIndex is the selected child, so a short drag glides back
                // and ends with onSettledWithoutChange.
                animateToPosition(minIndex);
                touchActive = false;
                super.onTouchEvent(event);
                return true;
            default:
                super.onTouchEvent(event);
                return true;

        }

    }

    public boolean isUserScrollerEnabled() {
        return userScrollerEnabled;
    }


    /**
     * Read only by the next onSizeChanged in scroller mode, so it has to be set before the strip
     * is first sized.
     */
    public void setInitSelectedPosition(int initSelectedPosition) {
        this.initSelectedPosition = initSelectedPosition;
    }

    public void setOnItemScrollerListener(OnItemScrollerListener listener) {
        this.itemScrollerListener = listener;
    }

    /**
     * Ignores the argument: the strip is always horizontal.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(HORIZONTAL);
    }

    // draw
    public void setTabStripColor(@ColorInt int color) {
        // Changes only the bar color, then redraws; the default color is red.
        paint.setColor(color);
        invalidate();
    }
    private final Paint paint;
    private int bottomMargin;
    private int indicatorWidth;
    private int indicatorRadius;
    private int indicatorHeight;
}
