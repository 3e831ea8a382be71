/*
 * Detects the soft keyboard opening and closing by checking the visible height of an activity's
 * decor view on every global layout pass. It keeps the last visible height and notifies the
 * listener only when that height shrinks or grows by more than 200 px, then records the new
 * height. The constructor registers the watcher, and release unregisters it and drops the listener
 * and view.
 */
package com.elnenor.sociality.login;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.garmevio.tianutils.DisplayUtils;

public class SoftKeyBoardChangeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    // 基于 decorView
    private View decorView;

    private OnSoftKeyBoardChangeListener listener;

    private int lastVisibleHeight;

    public SoftKeyBoardChangeWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void release() {
        listener = null;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        decorView = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int displayHeight = rect.height();
        // The first layout pass only sets the baseline, the screen height minus any navigation
        // bar, and reports nothing.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = DisplayUtils.screenHeight;
            if (DisplayUtils.hasNavigationBar) {
                lastVisibleHeight = lastVisibleHeight - DisplayUtils.navigationBarHeight;
            }
            return;
        }
        if (lastVisibleHeight == displayHeight) {
            return;
        }
        // Example: a baseline of 2000 and a visible height of 1200 reports onKeyboardShown(800);
        // changes of 200 px or less are ignored and leave the baseline as it was.
        if (lastVisibleHeight - displayHeight > 200) {
            if (listener != null) {
                listener.onKeyboardShown(lastVisibleHeight - displayHeight);
            }
            lastVisibleHeight = displayHeight;
            return;
        }

        if (displayHeight - lastVisibleHeight > 200) {
            if (listener != null) {
                listener.onKeyboardHidden(displayHeight - lastVisibleHeight);
            }
            lastVisibleHeight = displayHeight;
        }
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.listener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }
}
