package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

/**
 * A tap on a swipe-menu item.
 */
public interface MenuClickListener {
    void onMenuItemClick(SwipeMenuClickEvent clickEvent);
}
