/*
 * Whether an item is selected, and its one-based selection position.
 */
package com.elnenor.socialitylib.photopicker;

public class SelectionInfo {
    public boolean selected = false;
    public int index = 0;
}
