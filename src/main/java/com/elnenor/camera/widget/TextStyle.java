/*
 * Mutable holder for text appearance: gravity with pixel offsets, padding, color, size with its
 * TypedValue unit, typeface, background, alpha and shadow. The constructor sets the defaults:
 * start/top gravity with no offset, 14 dip, opaque black and alpha 1. Fields it does not set stay
 * zero or null. Padding, typeface, background and background color have getters but no setters in
 * this class.
 */
package com.elnenor.camera.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.core.view.GravityCompat;

public class TextStyle
{
    private int type;

    private int gravity;
    private int offsetX;
    private int offsetY;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private int textColor;
    private int textSize;
    private int textSizeUnit;
    private int backgroundColor;
    private Typeface typeface;
    private Drawable background;

    private float alpha;

    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    public TextStyle(int type)
    {
        this.type = type;
        // The default goes through setGravity so it passes through the same completion of missing
        // axes.
        setGravity(GravityCompat.START | Gravity.TOP, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setTextColor(Color.BLACK);
        setAlpha(1);
    }

    public int getGravity() { return gravity; }

    public int getPaddingBottom() { return paddingBottom; }

    public int getPaddingLeft() { return paddingLeft; }

    public int getPaddingRight() { return paddingRight; }

    public int getPaddingTop() { return paddingTop; }

    public int getShadowColor() { return shadowColor; }

    public float getShadowDx() { return shadowDx; }

    public float getShadowDy() { return shadowDy; }

    public float getShadowRadius() { return shadowRadius; }

    public float getAlpha() { return alpha; }

    public Drawable getBackground() { return background; }

    public int getBackgroundColor() { return backgroundColor; }

    public int getTextColor() { return textColor; }

    public int getTextSize() { return textSize; }

    public Typeface getTypeface() { return typeface; }

    public int getTextSizeUnit() { return textSizeUnit; }

    public int getOffsetX() { return offsetX; }

    public int getOffsetY() { return offsetY; }

    public void setGravity(int gravity, int offsetX, int offsetY)
    {
        // A value with no horizontal part gets START, e.g. CENTER_VERTICAL alone becomes START |
        // CENTER_VERTICAL. LEFT or RIGHT fall inside this mask, so they are kept as given.
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0)
        {
            gravity |= GravityCompat.START;
        }
        // A value with no vertical part gets TOP. For example, 0 becomes START | TOP, and
        // CENTER_HORIZONTAL becomes CENTER_HORIZONTAL | TOP.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
        {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
        // Offsets are stored as given, with no check on range or sign.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setShadow(float radius, float dx, float dy, int color)
    {
        // All four shadow values are set together; until this is called they are all zero.
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    /**
     * Stored as given; nothing limits it to 0..1.
     */
    public void setAlpha(float alpha) { this.alpha = alpha; }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    public void setTextSize(int unit, int size)
    {
        // unit is a TypedValue.COMPLEX_UNIT_* constant, e.g. COMPLEX_UNIT_DIP with 14 as in the
        // constructor. Because size is an int, fractional sizes cannot be set.
        textSizeUnit = unit;
        textSize = size;
    }
}
