/*
 * Gives each coupon row a top inset and no other spacing.
 */
package com.elnenor.datingwalletlib.coupon;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** 10dp between coupon rows, and above the first. */
public class CouponRVItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Converts 10 dp by screen density and truncates, so density 2.75 gives 27 px. Only the
        // top is set, so nothing is added below the last row.
        outRect.top = (int) (10 * parent.getResources().getDisplayMetrics().density);
    }
}
