/*
 * A LinearLayoutManager that remembers the measured size of each item position it has laid out, so
 * it can report a vertical scroll offset even for items that have scrolled out of view. Sizes are
 * recorded in onLayoutCompleted, which computeVerticalScrollOffset also calls before summing;
 * getTotalSize and getMaxPosition expose the recorded data.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class OffsetLinearLayoutManager extends LinearLayoutManager {

    /**
     * Keyed by adapter position; entries for positions above 1 are never overwritten once set.
     */
    private Map<Integer, Integer> itemSizes = new HashMap<>();
    int maxPosition;
    int currentItemSize;

    public OffsetLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Sums positions 0 through size()-1, so a position not yet recorded counts as 0, and positions
     * at or beyond the entry count are left out.
     */
    public int getTotalSize() {
        int total = 0;
        for (int i = 0; i < itemSizes.size(); i++) {
            total += itemSizes.get(i) == null ? 0 : itemSizes.get(i);
        }
        return total;
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        onLayoutCompleted(state);
        try {
            int position = findFirstVisibleItemPosition();
            View firstVisibleChild = findViewByPosition(position);
            int offset = -(int) (getOrientation() == LinearLayoutManager.VERTICAL ?
                    firstVisibleChild.getY() : firstVisibleChild.getX());
            for (int i = 0; i < position; i++) {
                offset += itemSizes.get(i) == null ? 0 : itemSizes.get(i);
            }
            return offset;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int firstItemIndex = findFirstVisibleItemPosition();
        int lastItemIndex = findLastVisibleItemPosition();
        for (int i = firstItemIndex; i <= lastItemIndex; i++) {
            if (itemSizes.containsKey(i)) {
                //已记录的尺寸不再更改,position 0,position 1 除外
                if(i == 0 || i == 1) {

                }else {
                    continue;
                }
            }
            View view = findViewByPosition(i);
            if (view != null) {
                currentItemSize = 0;
                currentItemSize += getOrientation() == LinearLayoutManager.VERTICAL ? view.getHeight() : view.getWidth();
                // A visible view that measures 0 ends the whole loop, so later positions are not
                // recorded in this pass.
                if (currentItemSize == 0) {
                    return;
                }
                itemSizes.put(i, currentItemSize);
                maxPosition = i > maxPosition ? i : maxPosition;
            }
        }
    }

}
