package com.elnenor.camera.recyclerView;

import com.elnenor.resource.FilterGroupRes2;

import java.util.ArrayList;

/**
 * The filters of a filter list in their order: the original (uri 0) when the list has it, then
 * every single filter of its groups (a group item's m_uris holds the group's uri first, then its
 * filters'). A random filter is drawn from it, and swiping steps through it by index.
 */
public class FilterPager {
    private final ArrayList<Integer> uris = new ArrayList<>();

    public void addItems(ArrayList<FilterAdapter.ItemInfo> items) {
        if (items == null) return;
        for (FilterAdapter.ItemInfo item : items) {
            if (item instanceof FilterAdapter.OriginalItemInfo) {
                uris.add(FilterAdapter.OriginalItemInfo.ORIGINAL_ITEM_URI);
            } else if (item != null && item.m_ex instanceof FilterGroupRes2 && item.m_uris != null) {
                for (int i = 1; i < item.m_uris.length; i++) {
                    uris.add(item.m_uris[i]);
                }
            }
        }
    }

    /** Adds every uri of the pool to the given list (a new one if null) and returns it. */
    public ArrayList<Integer> fillUris(ArrayList<Integer> out) {
        if (out == null) out = new ArrayList<>();
        out.addAll(uris);
        return out;
    }

    public int getSize() {
        return uris.size();
    }

    public int getFilterIdByIndex(int index) {
        return uris.get(index);
    }

    /** The index of the filter, or -1 when the list lacks it. */
    public int getPositionByFilterId(int filterId) {
        return uris.indexOf(filterId);
    }

    public void clear() {
        uris.clear();
    }

    public void release() {
        uris.clear();
    }
}
