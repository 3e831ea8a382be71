/*
 * Collects the MenuItemConfig items for one side of a row, tagged with LEFT_DIRECTION (1) or
 * RIGHT_DIRECTION (-1). Items keep the order they were added in.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side's menu of a row.
 */
public class SwipeMenu {
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private final int direction;
    private final List<MenuItemConfig> items = new ArrayList<>();

    public SwipeMenu(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void addMenuItem(MenuItemConfig item) {
        items.add(item);
    }

    public List<MenuItemConfig> getItems() {
        // Returns the live list, so changes made through it change this menu.
        return items;
    }

    public boolean hasMenuItems() {
        return !items.isEmpty();
    }
}
