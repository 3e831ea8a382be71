package com.elnenor.beautypaylibrary;

/**
 * Colour resource ids copied from R in the static block.
 */
public final class ColorIds {
    public static final int primary;

    public ColorIds() {
    }

    static {
        primary = R.color.pay__primary_color;
        secondary = R.color.pay__secondary_color;
    }

    public static final int secondary;
}
