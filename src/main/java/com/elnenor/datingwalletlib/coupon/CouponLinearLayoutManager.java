/*
 * Lays coupon list rows out in one vertical column, top to bottom, not reversed.
 */
package com.elnenor.datingwalletlib.coupon;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Vertical layout of the coupon lists. */
public class CouponLinearLayoutManager extends LinearLayoutManager {

    public CouponLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
