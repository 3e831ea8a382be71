package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

/**
 * Fills the left and right menus of a row of the given view type; a row whose menus stay empty
 * doesn't swipe.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
