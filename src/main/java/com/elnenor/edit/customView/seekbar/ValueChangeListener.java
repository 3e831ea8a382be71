package com.elnenor.edit.customView.seekbar;

import android.view.MotionEvent;

/**
 * 回调监听
 */
public interface ValueChangeListener<T extends SemiFinishedSeekBar> {
    /**
     * 当seekBar变化时触发
     */
    void onValueChanged(T seekBar, float currentValue, float lastValue, MotionEvent event);
}
