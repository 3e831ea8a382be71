/*
 * Returns a table entry for a 1-based position, using the first entry when the position is past
 * the end.
 */
package com.elnenor.socialitylib.ui.widget.link;

import app.res.DrawableIds;

/**
 * Colors for links, looked up by a 1-based position.
 */
public class LinkColors {
    public static final int[] colors = new int[]{
            DrawableIds.v6, DrawableIds.v6, DrawableIds.v6, DrawableIds.v6, DrawableIds.v6, DrawableIds.v6

    };

    public static int getColor(int position){
        // Position 7 returns colors[0]; a position of 0 or less throws.
        if(position > colors.length){
            return colors[0];
        }else{
            return colors[position - 1];
        }
    }
}
