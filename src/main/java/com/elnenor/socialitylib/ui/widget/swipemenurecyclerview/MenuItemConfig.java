/*
 * Holds one swipe-menu item's settings as a mutable builder. Each setter stores a value and
 * returns this so calls can be chained, and the getters hand the stored values to whatever builds
 * the item's view. The Context is kept only to resolve the background resource.
 */
package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One item of a swipe menu: background, text and its look, size (-1 = match the row).
 */
public class MenuItemConfig {
    private final Context context;
    private Drawable background;
    private Drawable icon;
    private String text;
    private ColorStateList textColor;
    private int textSize;
    private int textAppearance;
    private Typeface typeface;
    /**
     * Width and height start at -2 and are stored exactly as given; nothing here checks or
     * converts them.
     */
    private int width = -2;
    private int height = -2;
    private int weight;

    public MenuItemConfig(Context context) {
        this.context = context;
    }

    public MenuItemConfig setBackground(int resId) {
        // A resource id of 0 clears the background instead of looking up a drawable.
        this.background = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public MenuItemConfig setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public MenuItemConfig setTextColor(int color) {
        // A single colour is wrapped so it applies in every view state, pressed or not.
        this.textColor = ColorStateList.valueOf(color);
        return this;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public MenuItemConfig setTextSize(int sp) {
        // Stored unconverted, in sp; 0 is the default.
        this.textSize = sp;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextAppearance() {
        return textAppearance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public MenuItemConfig setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public MenuItemConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }
}
