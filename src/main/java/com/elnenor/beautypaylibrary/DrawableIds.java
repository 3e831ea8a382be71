/*
 * Exposes the drawable resource ids used by the payment screens as static constants, with the
 * three payment pictures in first, second and third and the close icons and background assigned
 * inline.
 */
package com.elnenor.beautypaylibrary;

import com.elnenor.camera21.R;

public final class DrawableIds {

    public DrawableIds() {
    }

    static {
        // The three pictures map in this order, so code that indexes options by position must keep
        // first, second and third aligned with the layouts.
        first = R.drawable.pic_alipay;
        second = R.drawable.pic_weicahtpay;
        third = R.drawable.pic_netpay;
    }

    public static final int first;
    public static final int second;
    public static final int third;

    public static final int closeIcon = R.drawable.pay_close_icon;
    public static final int rootBackground = R.drawable.pay_root_background;
    public static final int whiteCloseIcon = R.drawable.pay_white_close_icon;
}
