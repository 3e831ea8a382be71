/*
 * Passes context, view and colour unchanged to DrawableUtils.tint; colour 0 clears the tint.
 */
package com.elnenor.utils;

import android.content.Context;
import android.widget.ImageView;

/** Icon tinting (see {@link DrawableUtils#tint}). */
public class ColorTintUtils {

    public static void tintImage(Context context, ImageView view, int color) {
        DrawableUtils.tint(context, view, color);
    }
}
