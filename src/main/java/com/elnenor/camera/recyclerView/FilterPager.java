package com.elnenor.camera.recyclerView;

import com.elnenor.resource.FilterGroupRes2;

import java.util.ArrayList;

/**
 * The pool a random filter is drawn from: the uris of every single filter in the filter groups
 * of a filter list (a group item's m_uris holds the group's uri first, then its filters').
 */
public class FilterPager {
    private final ArrayList<Integer> uris = new ArrayList<>();

    public void addItems(ArrayList<FilterAdapter.ItemInfo> items) {
        if (items == null) return;
        for (FilterAdapter.ItemInfo item : items) {
            if (item != null && item.m_ex instanceof FilterGroupRes2 && item.m_uris != null) {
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

    public void clear() {
        uris.clear();
    }

    public void release() {
        uris.clear();
    }
}
