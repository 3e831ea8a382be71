/*
 * Implements swipe-to-go-back from the left edge for an IPage. A touch that goes down within the
 * left twelfth of the screen drags the page right, and on release the page animates off to the
 * right or back to 0. The host forwards each touch to dispatchTouchEvent, which feeds a lazily
 * created GestureDetector to capture fling velocity. It then sends down, move and
 * up/cancel/outside events to recordDown, onDragMove and onDragRelease, which share the down
 * position and velocity fields. setIsScroll blocks dragging while inner content scrolls,
 * onInterceptTouchEvent reports an active slide, and the callback hears when each release
 * animation ends.
 */
package com.elnenor.content.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.framework.MyApplication;

public class SlideBackControler {

    /**
     * Stores the fling velocities in the outer fields for onDragRelease. onDown returns true so
     * the detector keeps tracking the gesture and can report a fling.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            SlideBackControler.this.velocityX = velocityX;
            SlideBackControler.this.velocityY = velocityY;
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }
    //左滑动关闭整个界面

    //滑动结束的回调
    public interface SlideBackCallBack {
        void mOnAnimationEnd(Animator animation);
    }

    private IPage page;
    private GestureDetector gestureDetector;
    private MyGestureListener gestureListener;
    private boolean enabled = true;
    private boolean scrolling = false;//外部内容是否正在滚动
    private boolean sliding = false;//是否正在侧滑返回
    private SlideBackCallBack callBack;
    private float velocityX;
    private float velocityY;
    /**
     * Minimum rightward travel in pixels before a move counts as a slide.
     */
    private final int touchSlop;
    private int rawX;
    private int rawY;
    private int downX;
    private int downY;
    /**
     * X where the current touch went down. It is compared with a twelfth of the screen width to
     * decide whether the gesture started at the left edge, and it is reset to 0 on release.
     */
    private int downEdgeX;

    public SlideBackControler(IPage page) {
        this.page = page;
        touchSlop = ViewConfiguration.get(page.getContext()).getScaledTouchSlop();
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        if (enabled) {
            rawX = (int) ev.getRawX();
            rawY = (int) ev.getRawY();
            if (gestureListener == null) {
                gestureListener = new MyGestureListener();
                gestureDetector = new GestureDetector(MyApplication.getInstance().getApplicationContext(), gestureListener);
            }
            // The detector sees each event before the switch, so a fling is already stored in
            // velocityX when onDragRelease reads it on ACTION_UP.
            gestureDetector.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordDown(rawX, rawY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDragMove(rawX, rawY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    onDragRelease(rawX, rawY);
                    break;
            }
        }
    }

    public void setEnable(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setIsScroll(Boolean scroll) {
        this.scrolling = scroll;
    }

    private void recordDown(int rawX, int rawY) {
        downX = rawX;
        downY = rawY;
        downEdgeX = downX;
        // Velocities are zeroed for each gesture so a fling from an earlier gesture cannot trigger
        // a quick close.
        velocityX = 0;
        velocityY = 0;
    }

    private void onDragMove(int rawX, int rawY) {
        //屏幕宽度的十二分之一
        if (downEdgeX > ShareData.getScreenW() / 12) {
            return;
        }

        //左滑界面动画
        if (scrolling) {
            return;
        }
        final int scrollXlenth = rawX - downX;
        final int scrollYlenth = rawY - downY;
        // Only rightward travel beyond the touch slop moves the page. Example: with a slop of 16
        // and a down at x=10, a move to x=40 gives 30 and shifts the page 30px; leftward or
        // vertical moves do nothing.
        if (scrollXlenth > touchSlop) {
            sliding = true;
            page.setTranslationX(scrollXlenth);
        }

    }

    private void onDragRelease(int rawX, int rawY) {
        if (!scrolling) {
            //屏幕宽度的十二分之一 且快速滑动
            if (downEdgeX < ShareData.getScreenW() / 12 && velocityX > 120 && (int) page.getTranslationX() > 0) {
                animateTo((int) page.getTranslationX(), ShareData.getScreenW());
                page.invalidate();
                sliding = false;
                return;
            } else if ((int) page.getTranslationX() > ShareData.getScreenW() / 2) {
                animateTo((int) page.getTranslationX(), ShareData.getScreenW());
                page.invalidate();
            } else {
                animateTo((int) page.getTranslationX(), 0);
                page.invalidate();
            }
        }
        // Clears edge and slide state for the next gesture, also when scrolling blocked the
        // release. The quick-close branch returns early and clears sliding itself.
        downEdgeX = 0;
        sliding = false;
    }

    /**
     * Animates translationX from tx to newX over 200 ms. callBack is read when the animation ends,
     * so a callback set after the animation starts is still notified.
     */
    private void animateTo(int tx, int newX) {
        //展示动画
        ValueAnimator floatAnimator = ValueAnimator.ofInt(tx, newX);
        floatAnimator.setDuration(200).start();
        floatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentXPosition = (int) animation.getAnimatedValue();
                page.setTranslationX(currentXPosition);
            }
        });
        floatAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                sliding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callBack != null) {
                    callBack.mOnAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        floatAnimator.start();

    }

    public void setSlideBackCallBack(SlideBackCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * True once a drag has moved the page past the touch slop, until release. A host can use it to
     * take touches away from child views during the slide.
     */
    public boolean onInterceptTouchEvent() {
        return sliding;
    }

}
