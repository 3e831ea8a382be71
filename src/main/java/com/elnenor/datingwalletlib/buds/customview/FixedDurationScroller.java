/*
 * A Scroller whose scrolls always last the configured duration, 200 ms unless setDuration changes
 * it, whatever duration callers pass.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的 Scroller，忽略调用方传入的时长.
 */
public class FixedDurationScroller extends Scroller {

    private int duration = 200;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    @Override
    public void startScroll (int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded here, and a new setDuration value affects only
        // scrolls started afterwards.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
