/*
 * Adds top spacing above the first item of the to-cash bill list and leaves every other item
 * without an offset.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallet.core.PurchasePresenter;

/**
 * 账单列表项间隔.
 */
public class BudsToRMBBillItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Filled from the first parent seen, so one instance assumes a single RecyclerView with an
     * unchanging LinearLayoutManager.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent == null) {
            return;
        }
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        }
        int position = layoutManager.getPosition(view);
        // 顶部加入间距
        if (position != 0) {
            return;
        }
        outRect.top = (int) parent.getResources().getDimension(PurchasePresenter.billListTopSpacing);
    }
}
