package com.elnenor.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** Plain shapes for backgrounds and the tinting of icons. */
public class DrawableUtils {

    /** Tints the icon of the image view with the colour (0 clears the tint). */
    public static void tint(Context context, ImageView view, int color) {
        if (view == null) {
            return;
        }
        if (color == 0) {
            view.clearColorFilter();
            if (view.getDrawable() != null) view.getDrawable().clearColorFilter();
            view.setImageTintList(null);
            return;
        }
        Drawable d = view.getDrawable();
        if (d != null) {
            d = d.mutate();
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            view.setImageDrawable(d);
        } else {
            view.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    /** Tints the icon of a button that holds its icon and its word, and gives the word the colour. */
    public static void tint(Context context, ViewGroup button, int color) {
        for (int i = 0; button != null && i < button.getChildCount(); i++) {
            View child = button.getChildAt(i);
            if (child instanceof ImageView) tint(context, (ImageView) child, color);
            else if (child instanceof TextView && color != 0) ((TextView) child).setTextColor(color);
        }
    }

    /** A rectangle of the colour with corners of the radius (px). */
    public static GradientDrawable createRoundRect(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    public static GradientDrawable createRoundDrawable(int color, int radius) {
        return createRoundRect(color, radius);
    }

    public static GradientDrawable createRoundRectDrawable(int color, int radius) {
        return createRoundRect(color, radius);
    }

    public static GradientDrawable createColorDrawable(int color, int radius) {
        return createRoundRect(color, radius);
    }

    public static GradientDrawable roundRect(int color, int radius) {
        return createRoundRect(color, radius);
    }

    public static GradientDrawable roundRectDrawable(int color, int radius) {
        return createRoundRect(color, radius);
    }

    public static GradientDrawable shapeDrawable(int color, int radius) {
        return createRoundRect(color, radius);
    }
}
