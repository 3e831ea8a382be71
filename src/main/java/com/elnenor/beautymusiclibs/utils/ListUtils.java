package com.elnenor.beautymusiclibs.utils;

import androidx.recyclerview.widget.RecyclerView;

/** Keeps the selected tab centred and the selected music row in view. */
public class ListUtils {
    public static void scrollTabTo(RecyclerView tabRecycler, int position) {
        RecyclerHelper.scrollToCenter(tabRecycler, position, true, true);
    }

    public static void scrollListTo(RecyclerView listRecycler, int position) {
        RecyclerHelper.scrollToItem(listRecycler, position);
    }
}
