/*
 * Base for pages that lay themselves out from display metrics and turn a horizontal drag from the
 * left edge into a swipe callback. Construction registers the page's keys with PurchasePresenter,
 * then runs the subclass's setupViews, then onScreenLayout. Later size changes post a relayout
 * that goes to onScreenLayoutFallback instead. Pause and resume drop any pending relayout, and
 * pause also clears the ViewModelStore. Stop unregisters the keys and restart registers them
 * again. Static helpers attach a text label to an icon and forward touches on the label to the
 * icon at matching coordinates.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.core.key.PurchasePresenter;
import app.core.key.ScreenKeyListener;
import app.theme.ThemeColors;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.framework.IPageImpl;
import com.elnenor.setting.AppUserMode;
import com.elnenor.view.IconWord;

public abstract class CommonPage<T extends BaseSite> extends IPageImpl<T> implements ScreenKeyListener, ViewModelStoreOwner {
    // 滑动点击的时候记录第一下的坐标，后面用来判断是点击事件还是滑动事件
    protected int downX;
    protected int downY;
    // 是否开始滑动，用于判断点击事件还是滑动事件
    protected boolean isSwiping;

    /**
     * These are the two values onScreenLayout receives as currentScreenStandard. 16/9 is used for
     * a width/height ratio above 0.5, and 2 otherwise.
     */
    protected final float wideScreenStandard = (16f / 9f);
    protected final float narrowScreenStandard = (2f);

    /**
     * The first onSizeChanged only sets this flag, because the constructor has already laid the
     * page out.
     */
    private boolean hasSized;

    /**
     * Kept as one instance so that post and removeCallbacks refer to the same Runnable. A fresh
     * method reference each time would never match a pending callback.
     */
    private Runnable layoutRunnable;

    private ViewModelStore viewModelStore;
    /**
     * The system's minimum travel in pixels before a move counts as a drag.
     */
    protected int touchSlop;

    /**
     * False by default, so both touch overrides defer to super until a subclass enables touch.
     */
    protected boolean touchEnabled;

    public CommonPage(Context context, T site) {
        super(context, site);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Runs inside this constructor, before any subclass field initialisers. setupViews and
        // onScreenLayout therefore must not depend on fields that those initialisers set.
        initPage();
    }

    /**
     * 由子类实现，初始化控件
     */
    public abstract void setupViews();

    /**
     * 由子类实现，根据屏幕参数布局
     */
    public abstract void onScreenLayout(Context context, float currentScreenStandard, boolean isNorthPadding, int northHeight, int virtualKeyHeight);

    /**
     * 初始化页面
     */
    private void initPage() {
        layoutRunnable = this::relayoutDelayed;
        // getRegisteredKeys returns null unless overridden.
        PurchasePresenter.register(this, getRegisteredKeys());
        // 初始化控件
        setupViews();
        // 修改控件布局
        updateLayout(true);
    }

    private void relayoutDelayed() {
        updateLayout(false);
    }

    @Override
    public void onPagePause() {
        // Drops a relayout that was posted but has not yet run.
        removeCallbacks(layoutRunnable);
        if (viewModelStore != null) {
            // Clears the ViewModels it holds. The same store object is handed out again
            // afterwards, now empty.
            viewModelStore.clear();
        }
        super.onPagePause();
    }

    @Override
    public void onPageResume() {
        removeCallbacks(layoutRunnable);
        super.onPageResume();
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        PurchasePresenter.unregister(this);
    }

    @Override
    public void onPageRestart() {
        super.onPageRestart();
        PurchasePresenter.register(this, getRegisteredKeys());
    }

    /**
     * 获取北面板的高度
     */
    public int getCurrentNorthHeight() {
        if (DisplayUtils.hasNorthPadding) {
            return DisplayUtils.northHeight;
        } else {
            return 0;
        }
    }

    /**
     * 屏幕比例，按当前屏幕宽高比返回适配标准
     */
    public float getCurrentScreenAdapterStandard() {
        // Example: 1080x1920 gives 0.5625, which is above 0.5, so the result is 16/9. 1080x2160
        // gives exactly 0.5 and 1080x2340 gives about 0.46, so both give 2.
        float standard = DisplayUtils.screenWidth * 1.0f / DisplayUtils.screenRealHeight;
        if (standard >= (9f / 16f) || standard > 0.5f) {
            standard = wideScreenStandard;
        } else if (standard <= 0.5f) {
            standard = narrowScreenStandard;
        }
        return standard;
    }

    /**
     * 获取虚拟按键高度
     */
    public int getCurrentVirtualKeyHeight() {
        if (DisplayUtils.hasVirtualKey || DisplayUtils.hasNorthPadding) {
            // Example: a real height of 2340 and a usable height of 2200 give 140.
            return DisplayUtils.screenRealHeight - DisplayUtils.screenHeight;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        // Created on first request and only cleared on pause, never nulled.
        if (this.viewModelStore == null) {
            this.viewModelStore = new ViewModelStore();
        }
        return this.viewModelStore;
    }

    @Override
    @CallSuper
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        super.onUserModeChanged(mode);
    }

    /**
     * 主要用于处理横滑手势，屏蔽子界面的点击事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isTouchEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = ev.getX();
                float my = ev.getY();
                float dx = mx - downX;
                float dy = my - downY;
                // The drag must start in the left tenth of the width (below 108 on a 1080-wide
                // page), move at least touchSlop horizontally and move more horizontally than
                // vertically. Returning true takes the rest of the gesture from the children.
                if (downX < getWidth() / 10 && Math.abs(dx) >= touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    isSwiping = true;
                    return true;
                }
                break;
        }
        // Once isSwiping is set, every later event is intercepted until onTouchEvent resets the
        // flag on up or cancel.
        return isSwiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first call. Later size changes post a relayout only when shouldRelayoutOnSize
        // allows it.
        if (hasSized) {
            if (shouldRelayoutOnSize()) {
                post(layoutRunnable);
            }
        }
        hasSized = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Returning true on down asks for the rest of the gesture.
                return isTouchEnabled();
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX();
                float my = event.getY();
                float dx = mx - downX;
                float dy = my - downY;
                if (downX < getWidth() / 10 && Math.abs(dx) >= touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    isSwiping = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                if (isSwiping) {
                    // The swipe callback fires before the flag resets, so the return below then
                    // falls to super.
                    onHorizontalSwipe();
                }
                isSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                downY = 0;
                isSwiping = false;
                break;
        }
        return isSwiping || (super.onTouchEvent(event));
    }

    /**
     * 更新屏幕布局
     */
    public void updateLayout(boolean forceUpdate) {
        float currentScreenStandard = getCurrentScreenAdapterStandard();
        boolean isNorthPadding = DisplayUtils.hasNorthPadding;
        int northHeight = getCurrentNorthHeight();
        int virtualKeyHeight = getCurrentVirtualKeyHeight();
        // true (from the constructor) goes to onScreenLayout. false (from a posted relayout) goes
        // to onScreenLayoutFallback, which does nothing by default.
        if (forceUpdate) {
            onScreenLayout(this.getContext(), currentScreenStandard, isNorthPadding, northHeight, virtualKeyHeight);
        } else {
            onScreenLayoutFallback(this.getContext(), currentScreenStandard, isNorthPadding, northHeight, virtualKeyHeight);
        }
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public String[] getRegisteredKeys() {
        return null;
    }

    protected void onHorizontalSwipe() {
    }

    public void onScreenLayoutFallback(Context context, float currentScreenStandard, boolean isNorthPadding, int northHeight, int virtualKeyHeight) {
    }

    protected boolean shouldRelayoutOnSize() {
        return true;
    }

    /**
     * The word of a top-bar icon (132 px wide), beside it: the back icon at the bar's start, or the
     * finish icon at its end (28 px in). The word and the icon are one control.
     */
    protected void addBarWord(FrameLayout topBar, View icon, int word, boolean atEnd) {
        TextView text = IconWord.of(icon, word);
        // Both the icon and topBar must already have layout params. The icon's height is clipped
        // to the bar's height.
        if (icon.getLayoutParams().height > topBar.getLayoutParams().height) icon.getLayoutParams().height = topBar.getLayoutParams().height; // the icon lies in its bar, on the window
        actsAsIcon(text, icon);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setTextColor(ThemeColors.getBlackColor());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | (atEnd ? Gravity.END : Gravity.START);
        // Both margins use the same scaling: 160 at the end and 132 at the start.
        if (atEnd) lp.rightMargin = DimensionScaler.fitHeight1080(28 + 132);
        else lp.leftMargin = DimensionScaler.fitHeight1080(132);
        topBar.addView(text, lp);
    }

    /**
     * The word of an icon whose image is one flat shape, on it: white, centred in the icon's box
     * (its size, gravity and margins). The word and the icon are one control.
     */
    public static TextView addWordOn(FrameLayout parent, ImageView icon, int word) {
        TextView text = IconWord.beside(icon, word);
        // The icon's layout params must be FrameLayout.LayoutParams, because the copy constructor
        // takes that type.
        FrameLayout.LayoutParams box = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) icon.getLayoutParams());
        // A negative size is MATCH_PARENT or WRAP_CONTENT. It is replaced with the drawable's
        // intrinsic size, so the icon must have a drawable.
        if (box.width < 0) box.width = icon.getDrawable().getIntrinsicWidth();
        if (box.height < 0) box.height = icon.getDrawable().getIntrinsicHeight();
        text.setLayoutParams(box);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        actsAsIcon(text, icon);
        parent.addView(text);
        return text;
    }

    /**
     * A finger on the word is a finger on its icon (the editors' icons act on touches), at the same
     * place within it: the word and the icon are one control.
     */
    public static void actsAsIcon(View word, View icon) {
        word.setOnTouchListener((v, e) -> {
            MotionEvent onIcon = MotionEvent.obtain(e);
            // Scales the touch point from the word's size to the icon's. With a word 200 wide and
            // an icon 100 wide, a touch at x 50 reaches the icon at 25.
            onIcon.setLocation(e.getX() * icon.getWidth() / v.getWidth(), e.getY() * icon.getHeight() / v.getHeight());
            // Returns the icon's answer, so the word consumes a touch only when the icon does.
            return icon.dispatchTouchEvent(onIcon);
        });
    }

}
