/*
 * Extends Gallery so that the selection callback reports once, when a touch ends, instead of on
 * every item passed during a drag. On ACTION_DOWN the built-in selection listener keeps updating
 * selectedIndex but stops forwarding it. On up, cancel or outside it forwards the current index
 * itself. Later selection changes, such as a fling settling, are forwarded as usual. setUILock
 * lets the caller swallow all touch input.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * desc   : 自定义的 Gallery 控件
 */
public class MyGalleryView extends Gallery {
    private int selectedIndex;
    private ItemSelectedCallback listener;
    private boolean uiLocked = false;
    private boolean callbackEnabled = true;

    /**
     * Always records the position, and forwards it only when no touch is in progress.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            if (listener != null && callbackEnabled) {
                if (listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public MyGalleryView(Context context) {
        super(context);
        init();
    }

    public MyGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setOnItemSelectedListener(itemSelectedListener);
        //设置只在停下来才回调滚动
        this.setCallbackDuringFling(false);
    }

    public void setUILock(boolean lock) {
        uiLocked = lock;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //禁止 UI 交互，进行返回
        if (uiLocked) {
            // Returning true consumes the event, so no scroll, fling or selection change happens
            // while locked.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // This forwards selectedIndex as it stands when the finger lifts. If a fling then
                // settles on another item, the listener reports again with that item.
                callbackEnabled = true;
                //回调选中
                if (listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // There is no break here, but as the last case it simply falls out of the switch.
                callbackEnabled = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public void setOnSelectedListener(ItemSelectedCallback listener) {
        this.listener = listener;
    }

    /**
     * 监听选中
     */
    public interface ItemSelectedCallback {
        void onItemSelected(int index);
    }
}
