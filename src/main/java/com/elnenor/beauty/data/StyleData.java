package com.elnenor.beauty.data;

/**
 * A beauty style of the style pager.
 */
public class StyleData {

    /** One entry of the style list: its title and whether it is the chosen one. */
    public static class StyleItem {
        public String title;
        public boolean selected;
    }
}
