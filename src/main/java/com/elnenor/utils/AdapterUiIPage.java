/*
 * Base page that adapts its layout to the screen's aspect ratio, notch and navigation-bar height,
 * and can optionally treat a swipe from the left edge as a "slide back" gesture. The constructor
 * runs onInitBaseData and then onInitUI with values read from ShareData. Each later window size
 * change posts a runnable that re-reads those values and calls onVirtualKeyVisibilityChanges. The
 * touch fields are shared between onInterceptTouchEvent and onTouchEvent. The posted runnable is
 * removed when the page closes or is destroyed.
 */
package com.elnenor.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

/**
 * 适应 UI 类
 */
public abstract class AdapterUiIPage extends IPage {
    /**
     * Stays false through the first onSizeChanged, so the initial layout pass does not trigger a
     * second adaptation on top of the one done in the constructor.
     */
    private boolean hasSizeChanged;
    protected final float ASPECT_RATIO_169 = (float) 16 / (float) 9;
    protected final float ASPECT_RATIO_189 = (float) 18 / (float) 9;

    /**
     * Kept as a single instance so removeCallbacks in onPageClose and onPageDestroy can cancel a
     * pending post.
     */
    private Runnable adapterRunnable;

    /**
     * Minimum travel in pixels, scaled for the device, before a move counts as a drag.
     */
    protected int mTouchSlop;
    protected boolean mIsBeingDrag;
    protected int mInitDownX;
    protected int mInitDownY;
    // 是否已经释放
    private boolean quitOut;


    public AdapterUiIPage(Context mContext, BaseSite mSite) {
        super(mContext, mSite);
        ViewConfiguration vc = ViewConfiguration.get(mContext);
        mTouchSlop = vc.getScaledTouchSlop();
        initAdapter();
    }

    protected void setQuitOut() {
        this.quitOut = true;
    }

    public boolean isQuitOut() {
        return quitOut;
    }

    private void initAdapter() {
        adapterRunnable = new Runnable() {
            @Override
            public void run() {
                adapterUI(false);
            }
        };
        // These calls run inside the superclass constructor, so a subclass's field initializers
        // and constructor body have not run yet when onInitBaseData and onInitUI execute.
        onInitBaseData();
        adapterUI(true);
    }

    public abstract void onInitBaseData();

    protected boolean needToAdapterVirtualKey() {
        return true;
    }

    /**
     *
     * @param init 是否为第一次初始化
     */
    public void adapterUI(boolean init) {
        float curStandard = getCurrentScreenAdapterStandard();
        boolean hasNorth = ShareData.m_HasNotch;
        int northHeight = getCurrentNorthHeight();
        int virtualKeyHeight = getCurrentVirtualKeyHeight();
        if (init) {
            onInitUI(getContext(), curStandard, hasNorth, northHeight, virtualKeyHeight);
        } else {
            onVirtualKeyVisibilityChanges(getContext(), curStandard, hasNorth, northHeight, virtualKeyHeight);
        }

    }

    public int getCurrentNorthHeight() {
        return ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
    }

    public int getCurrentVirtualKeyHeight() {
        // Zero only when no virtual keys are shown and there is no notch; otherwise it is the real
        // height minus the usable height, e.g. 2340 − 2196 = 144.
        return !ShareData.m_HasShowVirtualKey && !ShareData.m_HasNotch ? 0 : ShareData.m_screenRealHeight - ShareData.m_screenHeight;
    }

    public float getCurrentScreenAdapterStandard() {

        float curStandard = ((float) ShareData.m_screenRealWidth) / ShareData.m_screenRealHeight;

        // 宽高比：不低于 9:18 按 16:9 适配，否则按 18:9 适配
        if (curStandard >= 0.5625F || curStandard > 0.5F) {
            curStandard = ASPECT_RATIO_169;
        } else if (curStandard <= 0.5F) {
            curStandard = ASPECT_RATIO_189;
        }
        return curStandard;
    }

    public abstract void onInitUI(Context context, float fullRatio, boolean hasNotchScreen,
                                    int northHeight, int virtualKeyHeight);

    /**
     * 底部虚拟按键的隐藏和显示，如全面屏底部的 虚拟三个按键
     * <br>
     * 在正常情况下，全面屏手机的底部虚拟按键区域是有一定高度的
     *
     * @see #adapterUI 有统一的在哪里调用，和怎么使用这个方法的细节
     */
    public void onVirtualKeyVisibilityChanges(Context context, float fullRatio, boolean hasNotchScreen,
                                                int northHeight, int virtualKeyHeightOffset) {
    }

    /**
     * 当 Activity Window 的大小变化时，用于适配底部虚拟按键的变化
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hasSizeChanged) {
            // 根据是否需要适配底部虚拟按键来判断
            if (needToAdapterVirtualKey()) {
                // Posted rather than called directly, so the adaptation runs later on the UI
                // thread instead of inside the size-change callback; needToAdapterVirtualKey lets
                // subclasses opt out.
                post(adapterRunnable);
            }
        }
        hasSizeChanged = true;
    }

    public boolean isCanSlideBackByRight() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanSlideBackByRight()) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Remember location of down touch
                    mInitDownX = (int) ev.getX();
                    mInitDownY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();

                    final float dx = x - mInitDownX;
                    final float dy = y - mInitDownY;
                    // Only gestures that started in the leftmost tenth of the width qualify, e.g.
                    // a down at x < 108 on a 1080-pixel-wide page, using integer division.
                    if (mInitDownX < getWidth() / 10){
                        // Horizontal travel must reach the touch slop and exceed vertical travel,
                        // so vertical scrolls are left to the children.
                        if (Math.abs(dx) >= mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                            mIsBeingDrag = true;
                        }
                    }
                    break;
            }
            // Once a drag is detected this returns true, so the rest of the gesture goes to this
            // page's onTouchEvent instead of its children; mIsBeingDrag is cleared only in
            // onTouchEvent on up or cancel.
            return mIsBeingDrag || super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCanSlideBackByRight()) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Remember location of down touch
                    mInitDownX = (int) event.getX();
                    mInitDownY = (int) event.getY();
                    // Returning true claims the gesture, so the later move and up events are
                    // delivered here.
                    return isCanSlideBackByRight();
                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();

                    final float dx = x - mInitDownX;
                    final float dy = y - mInitDownY;

                    if (mInitDownX < getWidth() / 10){
                        if (Math.abs(dx) >= mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                            mIsBeingDrag = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mInitDownX = 0;
                    mInitDownY = 0;
                    mIsBeingDrag = false;
                    break;
                case MotionEvent.ACTION_UP:
                    mInitDownX = 0;
                    mInitDownY = 0;
                    // onSlideBack fires at most once per gesture, on release, and only if a drag
                    // was detected.
                    if (mIsBeingDrag){
                        onSlideBack();
                    }
                    mIsBeingDrag = false;
                    break;
            }
            return mIsBeingDrag || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    protected void onSlideBack() {

    }

    @Override
    public void onPageClose() {
        removeCallbacks(adapterRunnable);
        super.onPageClose();
    }

    @Override
    public void onPageDestroy() {
        removeCallbacks(adapterRunnable);
        super.onPageDestroy();
    }
}
