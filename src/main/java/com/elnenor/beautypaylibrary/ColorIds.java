/*
 * Holds the payment library's color resource ids as static constants; primary and secondary are
 * set in the static block and the text colors inline.
 */
package com.elnenor.beautypaylibrary;

import com.elnenor.camera21.R;

public final class ColorIds {
    public static final int primary;

    public ColorIds() {
    }

    static {
        primary = R.color.pay__primary_color;
        secondary = R.color.pay__secondary_color;
    }

    public static final int secondary;

    public static final int titleText = R.color.pay_title_text;
    public static final int whiteText = R.color.pay_white_text;
}
