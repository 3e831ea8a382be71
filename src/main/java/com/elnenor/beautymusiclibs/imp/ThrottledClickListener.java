/*
 * Drops repeat clicks on the same view that come within 1000 ms of the last accepted click, while
 * a click on a different view is always passed to onSingleClick.
 */
package com.elnenor.beautymusiclibs.imp;

import android.view.View;

import java.util.Calendar;

/**
 * 带节流处理的点击监听
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * 最后一次点击时间
     */
    private long lastClickTime;
    private View lastClickedView;

    /**
     * 当点击时
     * @param v 点击的View
     */
    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (lastClickedView != null && !lastClickedView.equals(v)) {
            lastClickTime = currentTime;
            onSingleClick(v);
        } else if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
        lastClickedView = v;
    }

    /**
     * 当单击时
     */
    public abstract void onSingleClick(View v);
}
