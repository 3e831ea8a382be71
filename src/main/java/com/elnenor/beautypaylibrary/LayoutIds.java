/*
 * Exposes the layout resource ids of the payment screens as constants: three payment option items
 * and the two dialogs plus the payment activity layout.
 */
package com.elnenor.beautypaylibrary;

import com.elnenor.camera21.R;

public final class LayoutIds {
    public static final int first;
    public static final int second;
    public static final int third;

    public LayoutIds() {
    }

    static {
        // The item layouts follow the same first, second, third order as the pictures in
        // DrawableIds.
        first = R.layout.item_alipay;
        second = R.layout.item_weichatpay;
        third = R.layout.item_yiwangpay;
    }

    public static final int defaultDialog = R.layout.pay_default_dialog;
    public static final int janeDialog = R.layout.pay_jane_dialog;
    public static final int netPayActivity = R.layout.pay_net_pay_activity;
}
