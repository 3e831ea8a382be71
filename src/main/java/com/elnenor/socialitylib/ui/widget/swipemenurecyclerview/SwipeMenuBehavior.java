/*
 * Base for a swipe menu on one side of an item: it holds the menu view, a position multiplier and
 * a ScrollState that subclasses fill in, while subclasses decide how a scroll starts, continues
 * and settles on an OverScroller and how a drag resolves from offset and velocity.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

abstract class SwipeMenuBehavior {

    protected ScrollState scrollState;

    private int position;
    private View view;

    public SwipeMenuBehavior(int position, View view) {
        this.position = position;
        this.view = view;

        scrollState = new ScrollState();
    }

    public boolean hasChildViews() {
        return (view instanceof ViewGroup) && ((ViewGroup) view).getChildCount() > 0;
    }

    public int getPosition() {
        return position;
    }

    public View getView() {
        return view;
    }

    public int getViewWidth() {
        return view.getWidth();
    }

    public boolean canSwipe(int scrollOffsetX) {
        // True only with no current offset and a nonzero width and position; for example width 200
        // and position 1 give -200, so a closed menu can swipe, while position 0 always blocks.
        int styleWidth = -getView().getWidth() * getPosition();
        return scrollOffsetX == 0 && styleWidth != 0;
    }

    public abstract void startScroll(OverScroller overScroller, int offsetX, int clientX);

    public abstract void continueScroll(OverScroller overScroller, int offsetX, int clientX);

    public abstract ScrollState calculateScroll(int offsetX, int clientX);

    public abstract boolean handleDrag(int offsetX, float velocityX);

    /**
     * Scroll state.
     */
    public static final class ScrollState {
        public int offsetX;
        public int targetX;
        public boolean open;
    }
}
