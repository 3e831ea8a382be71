package com.elnenor.camera2.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

/**
 * 拍照页底部的模式标签栏：包住一个 {@link SlidingTabStrip}，把它的选中、拖动与点击转成
 * {@link OnLayoutChangeListener} 回调
 */
public class SlidingTabLayout extends FrameLayout {

    public interface OnLayoutChangeListener {
        /** A tab was tapped; oldPosition is the tab selected before. */
        void onTabClick(View v, int oldPosition);

        /** 1 while the user drags the strip, 2 while it animates, 0 when it settles. */
        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }

    private final FrameLayout container;
    private final SlidingTabStrip tabStrip;
    private OnLayoutChangeListener listener;
    private boolean clickTab = true;

    public SlidingTabLayout(Context context) {
        super(context);
        container = new FrameLayout(context);
        tabStrip = new SlidingTabStrip(context);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabStrip.setOnItemScrollerListener(new SlidingTabStrip.OnItemScrollerListener() {
            @Override
            public void onDragStarted() {
                scrollState = 1;
                if (listener != null) listener.onPageScrollStateChanged(1);
            }

            @Override
            public void onAnimationStarted() {
                scrollState = 2;
                if (listener != null) listener.onPageScrollStateChanged(2);
            }

            @Override
            public void onSettledWithoutChange() {
                scrollState = 0;
                if (listener != null) listener.onPageScrollStateChanged(0);
            }

            @Override
            public void onPageSelected(int position, View targetView) {
                scrollState = 0;
                if (listener != null) {
                    listener.onPageScrollStateChanged(0);
                    listener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnLayoutPageChangeListener(OnLayoutChangeListener listener) {
        this.listener = listener;
    }

    /** Replaces the tabs with the given views and returns the views installed. */
    public View[] setupTabs(View[] tabs) {
        tabStrip.removeAllViews();
        if (tabs == null) {
            return new View[0];
        }
        for (final View tab : tabs) {
            if (tab == null) continue;
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickTab && listener != null) {
                        // the tapped tab turns selected before its mode is shown, which styles the tabs by it
                        int oldPosition = tabStrip.getSelectedPosition();
                        tabStrip.setCurrentPosition(tabStrip.indexOfChild(v));
                        listener.onPageSelected(tabStrip.getSelectedPosition());
                        listener.onTabClick(v, oldPosition);
                    }
                }
            });
            if (tab.getLayoutParams() == null) {
                tab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tab.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT; // a tab is as high as the strip it lies in
            tabStrip.addView(tab);
        }
        View[] installed = new View[tabStrip.getChildCount()];
        for (int i = 0; i < installed.length; i++) {
            installed[i] = tabStrip.getChildAt(i);
        }
        return installed;
    }

    public void setTabStripCurrentItem(int position) {
        tabStrip.setCurrentPosition(position);
    }

    public int getTabStripCurrentItem() {
        return tabStrip.getSelectedPosition();
    }

    /** Whether taps on a tab are reported. */
    public void setClickTab(boolean click) {
        clickTab = click;
    }

    public void setInitSelectedPosition(int position) {
        tabStrip.setInitSelectedPosition(position);
    }

    public void setTabStripColor(@ColorInt int color) {
        tabStrip.setTabStripColor(color);
    }

    public void setTabStripLayoutBg(@ColorInt int color) {
        setBackgroundColor(color);
    }

    public void setUserScrollerMode(boolean enabled) {
        tabStrip.setUserScrollerMode(enabled);
    }

    /** 1 while the user drags the strip, 2 while it animates, 0 when it settles. */
    private int scrollState;

    public boolean isScrolling() {
        return scrollState != 0;
    }
}
