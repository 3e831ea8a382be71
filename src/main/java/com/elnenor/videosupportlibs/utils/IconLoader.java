package com.elnenor.videosupportlibs.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/** Drawables and colours of the clip and split icons. */
public class IconLoader {
    /** normal picture, and the pressed picture while pressed or selected. */
    public static Drawable createStateDrawable(Context context, int normalRes, int pressedRes) {
        StateListDrawable d = new StateListDrawable();
        Drawable pressed = ContextCompat.getDrawable(context, pressedRes);
        Drawable normal = ContextCompat.getDrawable(context, normalRes);
        if (pressed != null) {
            d.addState(new int[]{android.R.attr.state_pressed}, pressed);
            d.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        if (normal != null) d.addState(new int[]{}, normal);
        return d;
    }

    /** The colour half way between two colours (alpha included). */
    public static int mixColors(int a, int b) {
        return Color.argb((Color.alpha(a) + Color.alpha(b)) / 2, (Color.red(a) + Color.red(b)) / 2,
                (Color.green(a) + Color.green(b)) / 2, (Color.blue(a) + Color.blue(b)) / 2);
    }
}
