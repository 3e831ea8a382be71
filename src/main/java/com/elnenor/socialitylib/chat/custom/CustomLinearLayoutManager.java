/*
 * A LinearLayoutManager whose vertical scrolling is multiplied by a large fixed factor while its
 * flag is on and left unchanged while it is off; horizontal scrolling is not overridden.
 */
package com.elnenor.socialitylib.chat.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    // Multiplier applied to vertical scroll distances while enabled
    private double scrollFactor = 100000.0D;
    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: dy = 3 requests 300000 px while enabled and 3 px when disabled. Products beyond
        // the int range are clamped by the double-to-int cast to Integer.MAX_VALUE or
        // Integer.MIN_VALUE.
        return scrollEnabled ? super.scrollVerticallyBy((int) ((double) dy * scrollFactor), recycler, state) : super.scrollVerticallyBy(dy, recycler, state);
    }
}
