/*
 * Adds edge-swipe detection to the base activity. Every touch passes through a GestureDetector
 * before normal dispatch, and its fling callback compares the gesture against a minimum length set
 * from the screen width in onCreate. For each fling it reports to the static
 * WalletManager.pageExitTouchListener whether the page should exit. The report is true only for a
 * long, mostly horizontal rightward fling that started near the left edge.
 */
package com.elnenor.datingwalletlib.frame.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;
import com.elnenor.datingwalletlib.wallet.manager.WalletManager;

public class BaseWalletAppCompatActivity extends BaseAppCompatActivity implements GestureDetector.OnGestureListener {

    private GestureDetector defaultGestureDetector;
    private int minSwipeLength = 100;
    private SwipeListener swipeListener;
    private GestureDetector gestureDetector;


    public BaseWalletAppCompatActivity() {
        defaultGestureDetector = new GestureDetector(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event even when a child view later consumes it. Its result is
        // ignored, so dispatch goes on unchanged. It is created in onCreate, so touches are
        // expected only after that.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A third of the display width; for example, 1080 pixels gives 360. Flings must cover more
        // than this horizontally to count.
        minSwipeLength = getWindowManager().getDefaultDisplay().getWidth() / 3;
        Logger2.e("MINLENGTH", "  length   :" + minSwipeLength);
        swipeListener = new SwipeListener();
        gestureDetector = new GestureDetector(this, swipeListener);
    }

    /**
     * The activity's own gesture callbacks do nothing and report no event as handled.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();
            float startX = x2 - x1;
            float startY = Math.abs(y2 - y1);
            float touchX = 50.0f;
            Logger2.log("----onFling----:"+startX+"  :   "+startY);
            WalletManager.getInstance();
            // Read on each fling, so a listener set or replaced later takes effect at once.
            WalletManager.PageExitTouchListener listener= WalletManager.pageExitTouchListener;
            // 从屏幕左边缘向右滑动时通知退出页面
            if (x1 < x2 && startX > minSwipeLength && startY < 100) {
                if (x1 <=touchX) {
                    if (listener!=null){
                        listener.onPageExitTouch(true);
                    }
                } else {
                    if (listener!=null){
                        listener.onPageExitTouch(false);
                    }
                }
            } else {
                if (listener!=null){
                listener.onPageExitTouch(false);}
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
