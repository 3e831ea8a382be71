package com.elnenor.beautypaylibrary;

/**
 * Payment icon ids: pic_alipay, pic_weicahtpay and pic_netpay, in that order.
 */
public final class DrawableIds {

    public DrawableIds() {
    }

    static {
        first = R.drawable.pic_alipay;
        second = R.drawable.pic_weicahtpay;
        third = R.drawable.pic_netpay;
    }

    public static final int first;
    public static final int second;
    public static final int third;
}
