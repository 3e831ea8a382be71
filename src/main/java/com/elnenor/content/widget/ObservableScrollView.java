/*
 * Extends ScrollView so that outside code can follow scrolling through one ScrollListener.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 创建可以监听滑动状态的ScrollView
 */
public class ObservableScrollView extends ScrollView {
    /**
     * Stored by setFillingEnable; nothing else in the class reads it.
     */
    private Boolean fillingEnabled;
    private ScrollListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }


    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The listener is called after ScrollView's own handling, with the new and old scroll offsets
     * in pixels; with no listener set the event stops here.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setFillingEnable(Boolean isEnabled) {
        fillingEnabled = isEnabled;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface ScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

}
