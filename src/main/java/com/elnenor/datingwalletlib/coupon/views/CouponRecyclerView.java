package com.elnenor.datingwalletlib.coupon.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The coupon list. While swipeEnabled is false (edit mode) the rows keep their leading check
 * area shown and do not slide.
 */
public class CouponRecyclerView extends RecyclerView {

    public boolean swipeEnabled = true;

    public CouponRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CouponRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
