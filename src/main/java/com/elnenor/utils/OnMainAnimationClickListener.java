/*
 * Sets the parent's press animation to a 0.85 touch scale and 80 for both click and touch
 * durations at construction. Subclasses change these by overriding the getters, which are read
 * only once, in the constructor.
 */
package com.elnenor.utils;

import cn.garmevio.utils.OnAnimationClickListener;

/**
 * 点击监听，动画参数抽出来
 */
public abstract class OnMainAnimationClickListener extends OnAnimationClickListener {
    public OnMainAnimationClickListener() {
        setTouchScale(getTouchScale());
        setClickDuration(getClickDuration());
        setTouchDuration(getTouchDuration());
    }

    public void setTouchEnabled(boolean enabled) {
        ss_uiEnabled = enabled;
    }

    public int getClickDuration() {
        return 80;
    }

    public int getTouchDuration() {
        return 80;
    }

    public float getTouchScale() {
        return 0.85f;
    }
}
