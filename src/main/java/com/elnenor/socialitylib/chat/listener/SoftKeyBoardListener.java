/*
 * Watches an activity's window for keyboard-sized changes in its visible height and reports them
 * to one callback. The constructor registers a global-layout listener on the decor view. Each
 * layout pass compares the visible frame height with the last recorded height, which starts at
 * zero and takes its first value on the first pass. release unregisters the listener and clears
 * the callback.
 */
package com.elnenor.socialitylib.chat.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听类
 */
public class SoftKeyBoardListener {

    private OnSoftKeyBoardChangeListener listener;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            // 获取当前见面可视区域
            decorView.getWindowVisibleDisplayFrame(rect);
            // 计算当前可视高度
            int visible = rect.height();
            // 如果可视高度为0，说明可能视图还没有初始化好
            if (visibleHeight == 0) {
                visibleHeight = visible;
                return;
            }
            // 可视高度没有变化，继续等待
            if (visibleHeight == visible) {
                return;
            }
            // 获得键盘高度
            if (visibleHeight - visible > 200) {
                //键盘弹出
                if (listener != null)
                    listener.keyBoardHidden(visibleHeight - visible);
                visibleHeight = visible;
                return;
            }
            // A rise of more than 200 px, such as 1100 back to 1920, passes 820 to keyBoardShown.
            if (visible - visibleHeight > 200) {
                //键盘收起
                if (listener != null)
                    listener.keyBoardShown(visible - visibleHeight);
                visibleHeight = visible;
            }
        }
    };
    private View decorView;
    /**
     * Last height that was reported or first seen; zero means no layout pass has run yet.
     */
    int visibleHeight;

    /**
     * The created instance is not returned, so the caller cannot release it later and it stays
     * registered on the decor view.
     */
    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
    }

    public SoftKeyBoardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 注销监听
     */
    public void release() {
        listener = null;
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShown(int height);

        void keyBoardHidden(int height);
    }

}
