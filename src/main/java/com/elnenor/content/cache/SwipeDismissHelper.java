/*
 * Lets a page be dragged to the right and dismissed, but only by a drag that starts near the left
 * edge of the screen. The owner passes each touch event to handleTouchEvent, which also feeds a
 * GestureDetector to learn the fling speed. Down records the start and clears the speed, move
 * shifts the page by setTranslationX, and up or cancel either animates the page off screen or back
 * to 0. The SwipeListener hears about the end of both kinds of animation, so it must check the
 * page's translation to tell them apart.
 */
package com.elnenor.content.cache;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.framework.AppCore;

/**
 * 处理页面从屏幕左侧边缘向右滑动关闭
 */
public class SwipeDismissHelper {
    /**
     * Raw screen coordinates of the current event, refreshed on every event passed in.
     */
    private int downRawX, downRawY;//手指按下时的x，y坐标
    private int startRawX, startRawY;
    /**
     * X where the gesture began; it decides whether the gesture counts as an edge swipe and is
     * reset to 0 on release.
     */
    private int edgeStartX;


    private GestureListener gestureListener;
    private GestureDetector gestureDetector;
    /**
     * In pixels per second, written by GestureListener.onFling and cleared when a gesture starts.
     */
    private float velocityX, velocityY;//单位是像素/秒

    private IPage page;

    /**
     * enabled false ignores all touches; locked still tracks touches but neither moves the page
     * nor animates it on release.
     */
    private boolean enabled = true;
    private boolean locked = false;
    private SwipeListener listener;//外部监听
    /**
     * Minimum horizontal travel in pixels before a move counts as a drag, scaled for the device.
     */
    private final int touchSlop;

    public SwipeDismissHelper(IPage page) {
        this.page = page;
        touchSlop = ViewConfiguration.get(page.getContext()).getScaledTouchSlop();
    }

    private boolean dragging = false;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Only stores the fling speed; handleTouchEvent passes the event to the detector before
         * acting on it, so on ACTION_UP the speed is already set when handleRelease reads it.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            SwipeDismissHelper.this.velocityX = velocityX;
            SwipeDismissHelper.this.velocityY = velocityY;
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

    private void recordStart(int rawX, int rawY) {
        startRawX = rawX;
        startRawY = rawY;
        edgeStartX = startRawX;
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * The drag is measured from the start point, not the last move. On a 1080 px wide screen the
     * gesture must begin at x ≤ 90 (1080 / 12), and a finger at x = 80 that reaches x = 300 sets
     * the translation to 220 once 220 passes the touch slop.
     */
    private void handleDrag(int rawX, int rawY) {
        if (edgeStartX > DisplayUtils.getScreenWidth() / 12) {
            return;
        }

        if (locked) {
            return;
        }

        int dx = (rawX - startRawX);
        if (dx > touchSlop) {
            dragging = true;
            page.setTranslationX(dx);
        }

    }

    /**
     * A fast rightward fling (over 120 px/s) from the edge dismisses the page whatever its
     * distance; otherwise the page leaves only when moved past half the screen. With a 1080 px
     * screen and no fling, a translation of 600 animates to 1080 and one of 300 animates back to
     * 0.
     */
    private void handleRelease(int rawX, int rawY) {
        //结束滑动
        if (!locked) {
            //速度>这个数时，往右滑
            if (edgeStartX < DisplayUtils.getScreenWidth() / 12 && velocityX > 120 && (int) page.getTranslationX() > 0) {
                final int oriX = (int) page.getTranslationX();
                animateTo(oriX, DisplayUtils.getScreenWidth());
                page.invalidate();
                dragging = false;
                return;
            }
            if ((int) page.getTranslationX() > DisplayUtils.getScreenWidth() / 2) {
                int oriX = (int) page.getTranslationX();
                animateTo(oriX, DisplayUtils.getScreenWidth());
                page.invalidate();
            } else {
                int oriX = (int) page.getTranslationX();
                animateTo(oriX, 0);
                page.invalidate();
            }
        }
        edgeStartX = 0;
        dragging = false;
    }


    /**
     * path 恢复到0 或者 出屏
     */
    private void animateTo(int fromX, final int toX) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromX, toX);
        valueAnimator.setDuration(200).start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                page.setTranslationX((int) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                dragging = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onSwipeFinished(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();

    }


    /**
     * Every event goes to the gesture detector first so that onFling can run before the switch;
     * the detector is created lazily with the application context on the first event.
     */
    public void handleTouchEvent(MotionEvent event) {
        if (!enabled) {
            return;
        }
        // 得到当前事件的坐标
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
        if (gestureListener == null) {
            gestureListener = new GestureListener();
            gestureDetector = new GestureDetector(AppCore.getInstance().getContext(), gestureListener);
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordStart(downRawX, downRawY);
                break;
            case MotionEvent.ACTION_MOVE:
                handleDrag(downRawX, downRawY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handleRelease(downRawX, downRawY);
                break;
        }
    }


    /**
     * True while a drag has moved the page past the slop; release sets it back to false, and the
     * start of an animation sets it to true.
     */
    public boolean isDragging() {
        return dragging;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public interface SwipeListener {
        void onSwipeFinished(Animator animator);
    }
}
