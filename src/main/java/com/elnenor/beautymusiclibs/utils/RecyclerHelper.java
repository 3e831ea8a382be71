/*
 * Scroll helpers for a RecyclerView that do nothing for a null view or a negative position.
 * Centering works only with a LinearLayoutManager and an item already laid out; otherwise it falls
 * back to a plain jump to the position.
 */
package com.elnenor.beautymusiclibs.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Scrolling helpers for the music tab and list recyclers. */
public class RecyclerHelper {
    /** Brings the item to the middle of the list (horizontal or vertical). */
    public static void scrollToCenter(RecyclerView recycler, int position, boolean smooth, boolean horizontal) {
        if (recycler == null || position < 0) return;
        RecyclerView.LayoutManager lm = recycler.getLayoutManager();
        // Without a LinearLayoutManager the item is only brought into view, not centered.
        if (!(lm instanceof LinearLayoutManager)) {
            scrollToPosition(recycler, position);
            return;
        }
        View child = lm.findViewByPosition(position);
        // An item not laid out yet has no bounds to center on, so it is only scrolled into view.
        if (child == null) {
            if (smooth) recycler.smoothScrollToPosition(position); else recycler.scrollToPosition(position);
            return;
        }
        // Distance from the child's center to the list's center; a child at left 300 and width 100
        // in a 400-wide list gives 350 - 200 = 150, so the list scrolls 150 px forward.
        int delta = horizontal
                ? (child.getLeft() + child.getWidth() / 2) - recycler.getWidth() / 2
                : (child.getTop() + child.getHeight() / 2) - recycler.getHeight() / 2;
        if (smooth) {
            if (horizontal) recycler.smoothScrollBy(delta, 0); else recycler.smoothScrollBy(0, delta);
        } else {
            if (horizontal) recycler.scrollBy(delta, 0); else recycler.scrollBy(0, delta);
        }
    }

    /** Scrolls so the item stands first in view. */
    public static void scrollToItem(RecyclerView recycler, int position) {
        if (recycler == null || position < 0) return;
        RecyclerView.LayoutManager lm = recycler.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recycler.scrollToPosition(position);
        }
    }

    public static void scrollToPosition(RecyclerView recycler, int position) {
        if (recycler != null && position >= 0) recycler.scrollToPosition(position);
    }
}
